/*
 * Maps animation progress t to a color blended between startColor and endColor, stores it on glow
 * and requests a redraw.
 */
package dev.prilaria.tv.ui

/**
 * Animation step that tweens [Glow]'s color from [startColor] to [endColor].
 */
class GlowColorUpdater(val glow: Glow, val startColor: Int, val endColor: Int) :
    (Float) -> Unit {
    override fun invoke(t: Float) {
        glow.currentColor = Glow.argbEvaluator.evaluate(t, startColor, endColor) as Int
        glow.invalidate()
    }
}
