/*
 * Drives a RatingBar's progress from an integer ValueAnimator and hides the finger image at the
 * animation's end. Both views may be passed as null but are dereferenced with !!, so callers must
 * supply real views.
 */
package com.belbefen.kb.skin.glasswater

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar

internal class RatingUpdateListener(mBar: RatingBar?, mFingerImage: ImageView?) :
    ValueAnimator.AnimatorUpdateListener {
    val mBar: RatingBar?
    private val mFingerImage: ImageView?
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val curValue = valueAnimator.animatedValue as Int
        mBar!!.progress = curValue
        // Hidden once the rating is full, after the finger has slid.
        if (valueAnimator.animatedFraction >= 1f) {
            mFingerImage!!.visibility = View.INVISIBLE
        }
    }

    init {
        this.mBar = mBar
        this.mFingerImage = mFingerImage
    }
}
