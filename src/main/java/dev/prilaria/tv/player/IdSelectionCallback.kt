/*
 * Handles an id picked in the queue sheet. If the sheet's panel is still current and the id
 * differs from the current one, the id is recorded as selected and the sheet is rebuilt through
 * the shared update helper, which receives all the state the sheet uses.
 */
package dev.prilaria.tv.player

import android.view.View
import android.widget.TextView
import dev.prilaria.tv.content.SessionCache
import dev.prilaria.tv.focus.FocusList
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.OverlayHost
import app.support.AppHelpers
import app.support.updateQueueSheet
import kotlin.jvm.internal.Ref

class IdSelectionCallback(
    private val overlay: OverlayHost,
    private val anchor: View,
    private val currentIdSupplier: () -> String?,
    private val loader: () -> Any?,
    private val selectedIdRef: Ref.ObjectRef<String?>,
    private val label: TextView,
    private val catalog: SessionCache,
    private val footer: View,
    private val focusList: FocusList,
    private val focusScope: FocusScope,
    private val itemsSupplier: () -> Any?,
    private val items: ArrayList<Any?>,
    private val refresher: QueueAdapter,
) : (Any?) -> Unit {

    override fun invoke(o: Any?) {
        val id = o as String
        // Picking the current id again, or picking from a panel that is no longer current, changes
        // nothing.
        if (overlay.isCurrentPanel(anchor) && id != currentIdSupplier()) {
            // The shared ref is written before the rebuild so the rebuild sees the new selection.
            // The trailing null passes no explicit id to select, unlike the removal path.
            selectedIdRef.element = id
            AppHelpers.updateQueueSheet(
                loader, currentIdSupplier, selectedIdRef, label, catalog, footer,
                focusList, focusScope, itemsSupplier, items, refresher, overlay, anchor, null
            )
        }
        return
    }
}
