/*
 * Tests what tapping Apply in MainActivity does, depending on which keyboard app the shadow
 * package manager reports as installed. setUp blanks the config URLs, builds MainActivity and
 * registers a Play Store activity for market: VIEW intents, so store intents resolve to
 * com.android.vending. installKeyboard must run before apply, because the tests expect the
 * keyboard lookup to happen at click time. storeUrl builds the exact store URL that the assertions
 * compare against.
 */
package com.belbefen.kb.skin.glasswater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;

import com.belbefen.kb.skin.phonex.emoji.R;
import com.torvozo.netlibrary.AppLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
    /**
     * Serves both as the broadcast's action and as the key of the extra that carries the sending
     * package's name.
     */
    private static final String SET_KEYBOARD = "com.more.setting.KeyboardSetReceiver.setKeyboard";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Keeps the success dialog's animation still until LaunchActivityTest.advance moves the
        // clock.
        ShadowChoreographer.setPaused(true);
        // Empty config URLs: the config fetch reaches no host.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cfg1", "").putString("cfg2", "").putString("cfg3", "").commit();
        // Built after the preferences are committed, so the config fetch started by MainActivity
        // finds the blank URLs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Without an activity that answers VIEW on the market scheme, a store intent would not
        // resolve, and the component package assertions could not hold.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        packages.addActivityIfNotPresent(store);
        packages.addIntentFilterForActivity(store, market);
    }

    /** Installs a keyboard app whose screen answers action, with the setKeyboard receiver or not. */
    private void installKeyboard(String action, boolean withReceiver) {
        // Always the same component, so a second call adds only a filter; only the action it
        // answers varies between tests.
        ComponentName screen = new ComponentName("com.example.keyboard", "com.example.keyboard.Theme");
        packages.addActivityIfNotPresent(screen);
        packages.addIntentFilterForActivity(screen, new IntentFilter(action));
        if (withReceiver) {
            ComponentName receiver = new ComponentName("com.example.keyboard", "com.example.keyboard.Set");
            packages.addReceiverIfNotPresent(receiver);
            packages.addIntentFilterForReceiver(receiver, new IntentFilter(SET_KEYBOARD));
        }
    }

    private Dialog apply() {
        activity.findViewById(R.id.tv_apply).performClick();
        // Gives null when no dialog has been shown in the test, which
        // keyboardWithoutReceiverIsOpenedWithoutDialog relies on.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Drops the first four characters of the app's package name and turns its dots into
     * underscores; %3D is an encoded '='. For com.belbefen.kb.skin.phonex.emoji the referrer part
     * is utm_source%3Dbelbefen_kb_skin_phonex_emoji.
     */
    private String storeUrl(String pack) {
        return "market://details?id=" + pack + "&referrer=utm_source%3D"
                + app.getPackageName().substring(4).replace('.', '_');
    }

    @Test
    public void readyKeyboardIsSetAndOpenedFromSuccessDialog() {
        installKeyboard(activity.getString(R.string.main_action), true);
        Dialog dialog = apply();
        // The keyboard has the receiver, so the test expects the first broadcast to be the
        // setKeyboard request naming this app.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(SET_KEYBOARD, broadcast.getAction());
        assertEquals(app.getPackageName(), broadcast.getStringExtra(SET_KEYBOARD));
        assertTrue(dialog.isShowing());
        // After 2.1 s the test expects the rating bar at full progress 10 and the finger hint
        // hidden.
        LaunchActivityTest.advance(2100);
        assertEquals(10, ((RatingBar) dialog.findViewById(R.id.ratingBar)).getProgress());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.finger_iv).getVisibility());

        // tv_no is expected to skip rating, open the keyboard screen for this app and close the
        // dialog.
        dialog.findViewById(R.id.tv_no).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.main_action), started.getAction());
        assertEquals(app.getPackageName(), started.getStringExtra("EXTRA_PACKAGE"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateOpensOwnStorePageThenKeyboardOnceOnReturn() {
        installKeyboard(activity.getString(R.string.main_action), true);
        Dialog dialog = apply();
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(storeUrl(app.getPackageName()), store.getDataString());
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertFalse(dialog.isShowing());

        // The first pause and resume after the store visit is expected to open the keyboard; a
        // second cycle starts nothing, so the pending launch happens only once.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.main_action), shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void keyboardWithoutReceiverIsOpenedWithoutDialog() {
        installKeyboard(activity.getString(R.string.main_action), false);
        // Without the receiver no dialog is shown, and the keyboard screen opens directly.
        assertNull(apply());
        assertEquals(activity.getString(R.string.main_action), shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void missingKeyboardOffersItsStorePageWhenOnline() {
        // No keyboard app is installed, so the dialog offers the keyboard's store page, named by
        // the main_pack resource.
        Dialog dialog = apply();
        dialog.findViewById(R.id.tv_download).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(storeUrl(activity.getString(R.string.main_pack)), store.getDataString());
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertFalse(dialog.isShowing());

        dialog = apply();
        // With every network cleared, the download tap is expected to start nothing and leave the
        // dialog open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        dialog.findViewById(R.id.tv_download).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void remoteConfigPackAndActionWinOverResources() {
        // Values stored by a config fetch are expected to override the main_pack and main_action
        // resources.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("main_pack", "com.example.other").putString("main_action", "com.example.other.THEME").commit();
        apply().findViewById(R.id.tv_download).performClick();
        assertEquals(storeUrl("com.example.other"), shadowOf(activity).getNextStartedActivity().getDataString());
        // Even when given the resource values, launchMainActivity is expected to return 0 and open
        // the store page of the stored pack.
        assertEquals(0, AppLauncher.launchMainActivity(activity, true,
                activity.getString(R.string.main_pack), activity.getString(R.string.main_action)));
        assertEquals(storeUrl("com.example.other"), shadowOf(activity).getNextStartedActivity().getDataString());

        // A keyboard that answers the stored action and has no receiver is opened directly by
        // Apply.
        installKeyboard("com.example.other.THEME", false);
        apply();
        assertEquals("com.example.other.THEME", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
