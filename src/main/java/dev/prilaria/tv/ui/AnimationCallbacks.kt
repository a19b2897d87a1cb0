package dev.prilaria.tv.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

/** A view that keeps its running animator ([Glow]'s colour, [TvSwitch]'s knob). */
interface AnimatorHolder {
    var animator: ValueAnimator?
}

/** Drops a finished animation from its view (kind 1 [Glow], kind 2 [TvSwitch]). */
class AnimationCallbacks(private val view: AnimatorHolder, private val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (view.animator === animation) view.animator = null
    }
}
