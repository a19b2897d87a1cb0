/*
 * Forwards each focus change to delegate, then animates the view to focusScale on focus or back to
 * 1 on blur.
 */
package dev.prilaria.tv.ui

import android.view.View

/**
 * Scales a view to [focusScale] while it has focus and back to 1 when it loses it, after
 * forwarding the event to an optional earlier listener.
 */
class ScaleFocusListener(
    val delegate: View.OnFocusChangeListener?,
    val focusScale: Float,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        delegate?.onFocusChange(v, hasFocus)
        // Cancelling first makes a quick focus flip start from the current scale. Focus gain takes
        // 180 ms and loss takes 160 ms.
        v.animate().cancel()
        val m = if (hasFocus) {
            focusScale
        } else {
            1f
        }
        v.animate()
            .scaleX(m).scaleY(m).setDuration(if (hasFocus) 180L else 160L)
            .setInterpolator(if (hasFocus) FadeInterpolator.focusIn else FadeInterpolator.standard)
            .start()
    }
}
