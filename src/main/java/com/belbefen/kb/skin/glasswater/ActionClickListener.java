/*
 * Dialog button handler: on click it asks AppLauncher to start the target named by the main_pack
 * and main_action string resources, passing true, then dismisses the dialog it was built with.
 */
package com.belbefen.kb.skin.glasswater;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belbefen.kb.skin.phonex.emoji.R;
import com.torvozo.netlibrary.AppLauncher;

final class ActionClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final MainActivity activity;

    ActionClickListener(MainActivity mainActivity, AlertDialog dialog) {
        this.activity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AppLauncher.launchMainActivity(this.activity, true, this.activity.getString(R.string.main_pack), this.activity.getString(R.string.main_action));
        this.dialog.dismiss();
    }
}
