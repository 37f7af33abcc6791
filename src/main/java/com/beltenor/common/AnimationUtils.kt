package com.beltenor.common

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

object AnimationUtils {
    /** Spins the view around its centre until clearAnimation. */
    fun loadingAnim(view: View) {
        val anim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = 1000
        anim.repeatCount = Animation.INFINITE
        anim.interpolator = LinearInterpolator()
        view.startAnimation(anim)
    }

    fun clearAnimation(view: View) {
        view.clearAnimation()
    }
}
