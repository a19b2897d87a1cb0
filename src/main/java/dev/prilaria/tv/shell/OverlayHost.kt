package dev.prilaria.tv.shell

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The layer above the shell where panels, sheets and menus open. Panels stack: the top one holds
 * focus, and while any is open the [blocked] views cannot take focus. Closing a panel fades it out,
 * runs its after-close action and gives focus back; closing the last one calls [onAllClosed].
 */
class OverlayHost(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private class Entry(
        val panel: View,
        val opener: View?,
        val onReturnFocus: (() -> Any?)?,
        val afterClose: (() -> Any?)?,
        val dimBehind: Boolean,
        val onBack: (() -> Any?)?,
    )

    private val panels = ArrayList<Entry>()

    /** Panels fading out; RemoveViewAction takes each out of the layout when its fade ends. */
    @JvmField
    val closingViews = ArrayList<View>()

    /** Views whose descendants may not take focus while a panel is open. */
    var blocked: List<ViewGroup> = emptyList()

    var onAllClosed: (() -> Unit)? = null

    /**
     * Shows [panel] on top, anchored to [opener]. With [reopenPrevious] the panel below is hidden
     * and shown again when this one closes; without it, it stays visible underneath. Focus goes to
     * [focusInside], else into the panel; on close it goes to [onReturnFocus], else the opener.
     * BACK asks [onBack] first: when it answers true it has handled the key and the panel stays.
     */
    fun showPanel(
        panel: View,
        opener: View?,
        focusInside: (() -> Any?)? = null,
        afterClose: (() -> Any?)? = null,
        onReturnFocus: (() -> Any?)? = null,
        reopenPrevious: Boolean = true,
        dimBehind: Boolean = true,
        onBack: (() -> Any?)? = null,
    ) {
        if (isOpen()) {
            if (reopenPrevious) panels.last().panel.visibility = INVISIBLE
        } else {
            for (view in blocked) view.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        }
        panels.add(Entry(panel, opener, onReturnFocus, afterClose, dimBehind, onBack))
        panel.animate().cancel()
        closingViews.remove(panel)
        if (panel.parent == null) addView(panel)
        panel.visibility = VISIBLE
        panel.alpha = 1f
        updateDim()
        if (focusInside != null) focusInside() else panel.requestFocus()
    }

    fun isOpen(): Boolean = panels.isNotEmpty()

    fun isCurrentPanel(view: View): Boolean = panels.lastOrNull()?.panel === view

    /** Closes the top panel; focus left in it after the return-focus callback goes to the panel below or the opener. */
    fun dismiss() {
        val entry = panels.removeLastOrNull() ?: return
        fadeOut(entry.panel)
        val below = panels.lastOrNull()
        if (below != null) {
            below.panel.visibility = VISIBLE
            updateDim()
            entry.afterClose?.invoke()
            entry.onReturnFocus?.invoke()
            if (entry.onReturnFocus == null || entry.panel.hasFocus()) below.panel.requestFocus()
            return
        }
        allClosed()
        entry.afterClose?.invoke()
        entry.onReturnFocus?.invoke()
        if (entry.onReturnFocus == null || entry.panel.hasFocus()) entry.opener?.requestFocus()
    }

    /**
     * BACK (or ESCAPE) closes the top panel as [dismiss] does, unless its onBack takes it; with none
     * open it goes on to the activity.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val back = event.keyCode == KeyEvent.KEYCODE_BACK || event.keyCode == KeyEvent.KEYCODE_ESCAPE
        if (!back || !isOpen()) return super.dispatchKeyEvent(event)
        if (event.action == KeyEvent.ACTION_UP && !event.isCanceled && panels.last().onBack?.invoke() != true) dismiss()
        return true
    }

    /** Closes every panel at once, running each after-close action, top first. */
    fun closeAll() {
        if (!isOpen()) return
        val closed = panels.asReversed().toList()
        panels.clear()
        for (entry in closed) fadeOut(entry.panel)
        allClosed()
        for (entry in closed) entry.afterClose?.invoke()
        closed.last().opener?.requestFocus()
    }

    private fun allClosed() {
        for (view in blocked) view.descendantFocusability = FOCUS_AFTER_DESCENDANTS
        updateDim()
        onAllClosed?.invoke()
    }

    private fun fadeOut(panel: View) {
        closingViews.add(panel)
        panel.animate().cancel()
        panel.animate().alpha(0f).setDuration(120L).withEndAction {
            RemoveViewAction(this, panel, 0).invoke()
        }.start()
    }

    private fun updateDim() {
        setBackgroundColor(if (panels.lastOrNull()?.dimBehind == true) DIM else Color.TRANSPARENT)
    }

    companion object {
        private const val DIM = 0x99000000.toInt()

        /** [showPanel] on [host] in the static form some callers use; [mask] is not read. */
        @JvmStatic
        fun showPanel(
            host: OverlayHost,
            panel: View,
            opener: View?,
            focusInside: (() -> Any?)?,
            onReturnFocus: (() -> Any?)?,
            afterClose: (() -> Any?)?,
            reopenPrevious: Boolean,
            @Suppress("UNUSED_PARAMETER") mask: Int,
        ) = host.showPanel(panel, opener, focusInside, afterClose, onReturnFocus, reopenPrevious)
    }
}
