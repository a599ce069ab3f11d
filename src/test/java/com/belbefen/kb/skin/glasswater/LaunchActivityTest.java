/*
 * Tests the splash, LaunchActivity, started through the manifest's launcher intent with frames
 * paused. advance moves the main looper in 10 ms steps, and AppStart and ApplyTest reuse it. The
 * tests pin the countdown's window: nothing is started at 7990 ms and MainActivity is started by
 * 8040 ms, exactly once. They also check that back is ignored, that a recreated splash does not
 * start MainActivity twice, that the close button skips the wait, the privacy link, and how
 * SessionTracker sees resumes and pauses.
 */
package com.belbefen.kb.skin.glasswater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbefen.kb.skin.phonex.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import tracking.SessionTracker;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /** Starts the app as its launcher does: the manifest's launcher intent. */
    private LaunchActivity launch() {
        // Frames only as the clock is moved, so setup does not run the animation out.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's MAIN/LAUNCHER entry, so the test starts whichever activity
        // the manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
    }

    /** Moves the clock frame by frame, as a device does; an animation starts at its first frame. */
    static void advance(long millis) {
        // Runs ceil(millis / 10) steps: 7990 gives 799 steps and 8100 gives 810, and 5 would still
        // idle a full 10 ms.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void startCreatesApplicationAndLauncherActivity() {
        LaunchActivity activity = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ThemeApplication);
        // Robolectric creates the manifest's Application, and the test expects ThemeApplication to
        // keep that same instance in appContext.
        assertSame(RuntimeEnvironment.getApplication(), ThemeApplication.appContext);
        assertNotNull(activity.findViewById(R.id.view_ad_all));
    }

    @Test
    public void splashOpensMainOnceAfterCountdownAndIgnoresBack() {
        LaunchActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        ProgressBar progress = activity.findViewById(R.id.loadingPb);

        // Back is pressed before the countdown ends, and the splash must neither finish nor start
        // anything because of it.
        activity.onBackPressed();
        advance(7990);
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertTrue(progress.getProgress() < 100);

        // 7990 + 50 = 8040 ms, past the countdown: MainActivity is started, progress reads 100 and
        // the splash finishes.
        advance(50);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(100, progress.getProgress());
        assertTrue(activity.isFinishing());
        // A further 8 s must start nothing, so the countdown fires only once.
        advance(8000);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void rotatedSplashOpensMainOnce() {
        // As on rotation: the first splash is destroyed and a new one created.
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(LaunchActivity.class).setup().pause().stop().destroy();
        ShadowActivity shadow = shadowOf(launch());
        // After 8050 ms exactly one MainActivity start is expected, so the destroyed splash's
        // countdown must not add a second.
        advance(8050);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void closeSkipsAndCancelsTimeout() {
        LaunchActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.iv_close).performClick();
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // 9 s is past the countdown, so no second start shows that the close click cancelled the
        // timeout.
        advance(9000);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void privacyPolicyIsUnderlinedAndOpensUrl() {
        LaunchActivity activity = launch();
        TextView privacy = activity.findViewById(R.id.privacy_policy);
        // Masks out the other paint flags, so only the underline bit is compared.
        assertEquals(Paint.UNDERLINE_TEXT_FLAG, privacy.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        privacy.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.PRIVACY_URL)), view.getData());
    }

    @Test
    public void resumeAndPauseReachSessionTracker() {
        LaunchActivity launchActivity = launch();
        // launch() ran the splash's resume, which is expected to reach SessionTracker.resume.
        assertSame(launchActivity, SessionTracker.resumed);

        // Empty config URLs: MainActivity's config fetch reaches no host.
        PreferenceManager.getDefaultSharedPreferences(launchActivity).edit()
                .putString("cfg1", "").putString("cfg2", "").putString("cfg3", "").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The splash was never paused, yet MainActivity's resume replaces it as the resumed
        // context, and its pause then clears it.
        assertSame(main.get(), SessionTracker.resumed);
        main.pause();
        assertNull(SessionTracker.resumed);
    }
}
