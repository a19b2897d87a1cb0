package dev.prilaria.tv.shell

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * The activity's root: the rail, the page host, the player and the overlay host stacked in one
 * frame. While a panel is open, focus searches that would leave the overlay host stay on the
 * focused view.
 */
class ShellLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var overlay: OverlayHost? = null

    fun setOverlay(host: OverlayHost) {
        overlay = host
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        val found = super.focusSearch(focused, direction)
        val host = overlay ?: return found
        if (!host.isOpen() || focused == null || !isInside(host, focused)) return found
        return if (found != null && isInside(host, found)) found else focused
    }

    private fun isInside(host: View, view: View): Boolean {
        var parent: Any? = view
        while (parent is View) {
            if (parent === host) return true
            parent = parent.parent
        }
        return false
    }
}
