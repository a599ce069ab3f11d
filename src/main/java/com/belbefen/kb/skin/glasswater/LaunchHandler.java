/*
 * Handles the splash timeout: any message, whatever its what code, sends LaunchActivity on to
 * MainActivity unless the activity reports ready.
 */
package com.belbefen.kb.skin.glasswater;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint({"HandlerLeak"})
public final class LaunchHandler extends Handler {
    final LaunchActivity activity;

    // The no-argument Handler constructor binds to the Looper of the thread creating it.
    LaunchHandler(LaunchActivity launchActivity) {
        this.activity = launchActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (!LaunchActivity.isReady(this.activity)) {
            LaunchActivity.navigateToMain(this.activity);
        }
    }
}
