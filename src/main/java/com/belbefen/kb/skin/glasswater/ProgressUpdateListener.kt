/*
 * Copies each integer value of a ValueAnimator into a ProgressBar's progress; the animator must be
 * built with ofInt, or the Int cast fails.
 */
package com.belbefen.kb.skin.glasswater

import android.animation.ValueAnimator
import android.widget.ProgressBar

internal class ProgressUpdateListener(mBar: ProgressBar) :
    ValueAnimator.AnimatorUpdateListener {
    val mBar: ProgressBar?
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val curValue = valueAnimator.animatedValue as Int
        mBar!!.progress = curValue
    }

    init {
        this.mBar = mBar
    }
}
