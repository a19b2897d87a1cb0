/*
 * Moves focus into a scope once, after the next layout of the view it is attached to, and only
 * while the anchor is still the host's current panel. The listener removes itself before acting,
 * so later layouts do nothing. The anchor is made non-focusable in every case, and a null anchor
 * throws.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.OverlayHost

/**
 * After the next layout pass, moves focus into the scope if the anchor is still the host's current
 * panel and the scope does not already hold focus; then makes the anchor non-focusable.
 */
class FocusRestoreListener(
    val host: OverlayHost,
    val anchor: View?,
    val scope: FocusScope
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        v.removeOnLayoutChangeListener(this)
        val backgroundAnchor = anchor!!
        if (host.isCurrentPanel(backgroundAnchor) && !scope.hasFocus()) {
            val entry = scope.pickFocusTarget()
            entry?.requestFocus()
        }
        backgroundAnchor.isFocusable = false
    }
}
