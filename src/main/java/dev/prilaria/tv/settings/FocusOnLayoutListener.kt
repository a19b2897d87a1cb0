/*
 * A one-shot layout listener that gives focus to an option row once the list has laid out. It
 * compares its generation number with the shared counter, so only the newest focus request acts.
 * If no row is found at the position, it falls back to the list's first child.
 */
package dev.prilaria.tv.settings

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.shell.OverlayHost
import kotlin.jvm.internal.Ref

class FocusOnLayoutListener(
    val targetIndex: Int,
    val selected: Ref.IntRef,
    val host: OverlayHost,
    val target: View,
    val layoutManager: LinearLayoutManager,
    val position: Int,
    val list: RecyclerView
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removing itself first makes the listener run once per request, including when it returns
        // early.
        view.removeOnLayoutChangeListener(this)
        // A newer focus request replaced this one, or the sheet is no longer the current panel.
        if (targetIndex != selected.element || !host.isCurrentPanel(target)) {
            return
        }
        val child = layoutManager.findViewByPosition(position) ?: list.getChildAt(0)
        if (child != null && child.requestFocus()) {
            // The list stops being focusable only when a row actually accepted focus; otherwise
            // its focusability is left unchanged.
            list.isFocusable = false
        }
    }
}
