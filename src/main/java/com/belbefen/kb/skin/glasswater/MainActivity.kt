/*
 * Shows the main screen and, when the apply view is tapped, picks one of two dialogs based on the
 * result of AppLauncher.launchMainActivity for the configured pack and action strings. The success
 * dialog runs a two-second rating and finger animation through RatingUpdateListener, and the other
 * dialog offers a download. onResume may relaunch once when installSource is "GP", then resets it.
 */
package com.belbefen.kb.skin.glasswater

import android.animation.ValueAnimator
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.torvozo.netlibrary.AppLauncher
import com.torvozo.netlibrary.ConfigFetcher
import com.torvozo.netlibrary.ConfigTypeProvider
import com.belbefen.kb.skin.phonex.emoji.R
import kotlinx.android.synthetic.main.activity_main.*
import tracking.SessionTracker

class MainActivity : AppCompatActivity(), View.OnClickListener, ConfigTypeProvider {
    /**
     * Only onResume reads it, and it is reset to "own" after every resume, so a "GP" value causes
     * at most one relaunch.
     */
    var installSource = "own"

    override fun getType(): String = "theme"

    override fun onClick(view: View?) {
        if (view == tv_apply) {
            val dialog: AlertDialog
            // A positive result from the call with false selects the success path; zero or a
            // negative result shows the download dialog instead.
            if (AppLauncher.launchMainActivity(
                    this,
                    false,
                    getString(R.string.main_pack),
                    getString(R.string.main_action)
                ) > 0
            ) {
                // If the broadcast returns false, the launch is retried with true and no dialog is
                // shown; the early return matters because dialog is still unassigned here.
                if (!AppLauncher.sendKeyboardSetBroadcast(this)) {
                    AppLauncher.launchMainActivity(
                        this,
                        true,
                        getString(R.string.main_pack),
                        getString(R.string.main_action)
                    )
                    return
                }

                dialog = AlertDialog.Builder(this).create()
                val dialogView = View.inflate(this, R.layout.dialog_apply_success, null)
                // Zero spacing on every side lets the inflated layout fill the dialog.
                dialog.setView(dialogView, 0, 0, 0, 0)
                val tv_no = dialogView.findViewById(R.id.tv_no) as TextView
                val tv_ok = dialogView.findViewById(R.id.tv_ok) as TextView
                val ratingBar = dialogView.findViewById(R.id.ratingBar) as RatingBar
                val finger_iv = dialogView.findViewById(R.id.finger_iv) as ImageView

                // Both animations last 2000 ms, so the rating fills from 0 to 10 while the finger
                // slides 500 pixels right; at 1000 ms the rating is about 5.
                val valueAnimator = ValueAnimator.ofInt(0, 10).setDuration(2000)
                valueAnimator.addUpdateListener(RatingUpdateListener(ratingBar, finger_iv))
                valueAnimator.start()
                val mTAnim = TranslateAnimation(0f, 500f, 0f, 0f)
                mTAnim.duration = 2000
                finger_iv.startAnimation(mTAnim)
                tv_no.setOnClickListener(ActionClickListener(this, dialog))
                tv_ok.setOnClickListener(PackageClickListener(this, dialog))
            } else {
                dialog = AlertDialog.Builder(this).create()
                val dialogView = View.inflate(this, R.layout.dialog_download, null)
                dialog.setView(dialogView, 0, 0, 0, 0)
                val tv_download = dialogView.findViewById(R.id.tv_download) as TextView
                tv_download.setOnClickListener(MainPackClickListener(this, dialog))
            }
            // Both branches assign dialog exactly once before this point.
            dialog.show()
        }
    }

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The created ConfigFetcher is not kept; it receives this activity twice and the same pack
        // and action strings passed to AppLauncher.
        ConfigFetcher(
            this,
            this,
            getString(R.string.main_pack),
            getString(R.string.main_action)
        )
        // tv_apply comes from the layout set above, so this must follow setContentView.
        tv_apply.setOnClickListener(this)
    }

    override protected fun onDestroy() {
        super.onDestroy()
    }

    override protected fun onPause() {
        super.onPause()
        // Paired with SessionTracker.resume in onResume.
        SessionTracker.pause(this)
    }

    override protected fun onResume() {
        super.onResume()
        // Relaunches with true only when installSource was set to "GP" before this resume.
        if (installSource == "GP") {
            AppLauncher.launchMainActivity(
                this,
                true,
                getString(R.string.main_pack),
                getString(R.string.main_action)
            )
        }

        installSource = "own"
        SessionTracker.resume(this)
    }
}
