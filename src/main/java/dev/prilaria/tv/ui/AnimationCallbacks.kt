package dev.prilaria.tv.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Drops a finished colour (kind 1, [Glow]) or knob (kind 2, [TvSwitch]) animation from its view. */
class AnimationCallbacks(private val view: Any, private val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            1 -> (view as Glow).let { if (it.animator === animation) it.animator = null }
            else -> (view as TvSwitch).let { if (it.animator === animation) it.animator = null }
        }
    }
}
