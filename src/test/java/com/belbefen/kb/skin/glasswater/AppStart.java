/*
 * Walks the app from its launcher to the keyboard download under Robolectric and prints what each
 * screen shows rather than asserting anything. The shared state is the default shared preferences:
 * cfg1 points at a local ConfigServer and cfg2 and cfg3 are blanked before any activity is built,
 * so the config fetch reaches only that server. Each step needs the one before it, because the
 * splash's started intent builds MainActivity and MainActivity's Apply click opens the dialog that
 * is tapped next. show and print dump the visible views of each screen.
 */
package com.belbefen.kb.skin.glasswater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbefen.kb.skin.phonex.emoji.R;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (README): Robolectric, the host here, starts the app from its launcher, lets the
 * splash run out, follows the started intent into MainActivity, which fetches its remote config
 * from the config-server stand-in, then taps Apply (no keyboard app is installed) and Download.
 * Run with `mvn -B test -Dtest=AppStart`; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Routes android.util.Log output to stdout, so log lines from the app and from
        // SessionTracker appear between the screen dumps.
        ShadowLog.stream = System.out;
        // With frames paused, setup() does not run the splash animation to its end, and the first
        // dump shows the splash as it starts.
        ShadowChoreographer.setPaused(true);
        ConfigServer server = new ConfigServer();
        System.out.println("config server stand-in at " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the URLs are stored before LaunchActivity or
        // MainActivity can read them.
        prefs.edit().putString("cfg1", server.configUrl()).putString("cfg2", "").putString("cfg3", "").commit();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application " + app.getClass().getName() + ", launcher " + launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        show("splash", splash.getWindow().getDecorView());
        // LaunchActivityTest finds nothing started at 7990 ms and MainActivity started by 8040 ms,
        // so 8100 ms is safely past the countdown.
        LaunchActivityTest.advance(8100);
        show("splash after 8100 ms", splash.getWindow().getDecorView());
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("started " + next + ", splash finishing " + splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show("main", main.getWindow().getDecorView());
        // Polls up to 200 × 50 ms, about 10 s, for the timestamp that a successful fetch stores.
        // If the timestamp never appears, the loop still ends and the run goes on without it.
        for (int i = 0; i < 200 && !prefs.contains("KEY_LAST_GET_CONFIG"); i++) {
            Thread.sleep(50);
        }
        System.out.println("stored preferences " + prefs.getAll());

        main.findViewById(R.id.tv_apply).performClick();
        // No keyboard app is installed here, so the Apply click shows the download dialog that
        // ApplyTest also reaches.
        Dialog dialog = ShadowDialog.getLatestDialog();
        show("apply dialog", dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.tv_download).performClick();
        // The data string of the intent started from the dialog is the store page URL, of the form
        // that ApplyTest.storeUrl builds.
        System.out.println("started " + shadowOf(main).getNextStartedActivity().getDataString() + ", dialog showing " + dialog.isShowing());
        server.stop();
    }

    /** Prints each view with an id, and its text or progress. */
    private static void show(String screen, View root) {
        System.out.println("== " + screen);
        print(root);
    }

    private static void print(View view) {
        // A positive id skips views without one (View.NO_ID is -1). A view that is not visible is
        // not printed, but its children are still walked below.
        if (view.getId() > 0 && view.getVisibility() == View.VISIBLE) {
            String line = "  " + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                line += " \"" + ((TextView) view).getText() + "\"";
            } else if (view instanceof ProgressBar) {
                line += " progress " + ((ProgressBar) view).getProgress();
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
