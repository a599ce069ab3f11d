package com.belbefen.kb.skin.glasswater;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belbefen.kb.skin.phonex.emoji.R;
import com.torvozo.netlibrary.AppLauncher;
import com.torvozo.netlibrary.ConfigFetcher;

final class MainPackClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final MainActivity activity;

    MainPackClickListener(MainActivity mainActivity, AlertDialog dialog) {
        this.activity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Builds the intent for the package named in main_pack (as remote config left it, like
        // AppLauncher reads it), not this app's own.
        Intent marketIntent = AppLauncher.buildMarketIntent(this.activity.getApplicationContext(), ConfigFetcher.getPrefString(this.activity, "main_pack", this.activity.getString(R.string.main_pack)));
        // On null nothing starts and the dialog stays open.
        if (marketIntent != null) {
            this.activity.startActivity(marketIntent);
            this.dialog.dismiss();
        }
    }
}
