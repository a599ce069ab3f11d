/*
 * Splash screen that runs an 8-second, 0-to-100 animation for a progress bar and then opens
 * MainActivity. onCreate posts skipRunnable with the same 8000 ms delay. When it runs,
 * LaunchRunnable messages LaunchHandler, which calls back through the static accessors into
 * launchMain. The close view takes that exit at once, and the privacy policy view opens a URL.
 */
package com.belbefen.kb.skin.glasswater;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbefen.kb.skin.phonex.emoji.R;

import java.util.HashMap;

import tracking.SessionTracker;

public final class LaunchActivity extends AppCompatActivity implements View.OnClickListener {
    private HashMap<Integer, View> viewCache;
    private View adView;
    private boolean ready;
    private final LaunchHandler handler = new LaunchHandler(this);
    private final Runnable skipRunnable = new LaunchRunnable(this);
    private ValueAnimator progressAnimator;

    /**
     * These static accessors let LaunchHandler and LaunchRunnable, which hold this activity, read
     * its private state and call launchMain.
     */
    public static final boolean isReady(LaunchActivity launchActivity) {
        return launchActivity.ready;
    }

    /**
     * Removes the skip still pending from onCreate before starting MainActivity; finish() then
     * takes the splash off the back stack.
     */
    private final void launchMain() {
        if (!(this.handler == null || this.skipRunnable == null)) {
            this.handler.removeCallbacks(this.skipRunnable);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public static final void navigateToMain(LaunchActivity launchActivity) {
        launchActivity.launchMain();
    }

    public static final LaunchHandler getHandler(LaunchActivity launchActivity) {
        return launchActivity.handler;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_launch_ad);
        this.adView = findViewById(R.id.view_ad_all);
        ProgressBar progressBar = (ProgressBar) findCachedView(R.id.loadingPb);
        // Spans the same 8000 ms as the delayed skip below, so the animation ends as the screen
        // times out.
        this.progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(8000);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(progressBar));
        this.progressAnimator.start();
        // Move on to the main screen once the progress has run out.
        this.handler.postDelayed(this.skipRunnable, 8000);
        findCachedView(R.id.iv_close).setOnClickListener(this);
        findCachedView(R.id.privacy_policy).setOnClickListener(this);
        TextPaint paint = ((TextView) findCachedView(R.id.privacy_policy)).getPaint();
        // Underline the privacy policy link.
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected final void onDestroy() {
        // A destroyed splash (on rotation, say) must not open the main screen later.
        this.handler.removeCallbacksAndMessages(null);
        this.progressAnimator.cancel();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Back is swallowed unless ready is set; then it leaves the same way as the close button.
        if (this.ready) {
            launchMain();
        }
    }

    @Override
    public final void onClick(View view) {
        // Null views are ignored; ids other than the two registered in onCreate fall through to
        // default and do nothing.
        if (view != null) {
            switch (view.getId()) {
                case R.id.iv_close:
                    launchMain();
                    return;
                case R.id.privacy_policy:
                    // The pending skip is not cancelled here, so it can still fire while the page
                    // is shown.
                    String url = getResources().getString(R.string.PRIVACY_URL);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        SessionTracker.resume(this);
    }

    private View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        // A missing id stores null, and since get then returns null again, the lookup is repeated
        // on later calls.
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
