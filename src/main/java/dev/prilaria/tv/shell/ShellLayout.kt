package dev.prilaria.tv.shell

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import views.ViewTree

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
        if (!host.isOpen() || focused == null || !ViewTree.isDescendant(host, focused)) return found
        return if (found != null && ViewTree.isDescendant(host, found)) found else focused
    }
}
