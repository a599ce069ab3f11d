package tracking;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's session tracker, which can't be had here: it records the
 * resumed activity and logs each resume and pause, with the session's length, so a run shows them.
 */
public final class SessionTracker {
    private static final String TAG = "SessionTracker";
    public static Context resumed;
    private static long resumedAt;

    public static void resume(Context context) {
        resumed = context;
        resumedAt = SystemClock.elapsedRealtime();
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void pause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName() + ", session "
                + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
        if (resumed == context) {
            resumed = null;
        }
    }
}
