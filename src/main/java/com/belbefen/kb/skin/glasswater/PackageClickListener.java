/*
 * Dialog button handler that opens a market intent for this app's own package name. Only when
 * AppLauncher returns an intent does it record install source "GP", start the intent and dismiss
 * the dialog. A null intent does nothing and leaves the dialog open.
 */
package com.belbefen.kb.skin.glasswater;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.torvozo.netlibrary.AppLauncher;

final class PackageClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final MainActivity activity;

    PackageClickListener(MainActivity mainActivity, AlertDialog dialog) {
        this.activity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Intent marketIntent = AppLauncher.buildMarketIntent(this.activity.getApplicationContext(), this.activity.getPackageName());
        if (marketIntent != null) {
            this.activity.setInstallSource("GP");
            this.activity.startActivity(marketIntent);
            this.dialog.dismiss();
        }
    }
}
