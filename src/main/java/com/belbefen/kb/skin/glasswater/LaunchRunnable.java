/*
 * LaunchActivity posts this with a delay; when run, it sends message 1 to that activity's
 * LaunchHandler, which ends the splash.
 */
package com.belbefen.kb.skin.glasswater;

final class LaunchRunnable implements Runnable {
    final LaunchActivity activity;

    LaunchRunnable(LaunchActivity launchActivity) {
        this.activity = launchActivity;
    }

    @Override
    public final void run() {
        LaunchActivity.getHandler(this.activity).sendEmptyMessage(1);
    }
}
