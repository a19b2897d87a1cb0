/*
 * Handles a click in the queue sheet by applying a queue action to the selected id and refreshing
 * the sheet. It notes the selected item's index before the action, then passes the id and the
 * action to the predicate, whose result tells whether the list changed. The sheet is then rebuilt
 * through the shared update helper, unless the list ends up empty, in which case the overlay is
 * dismissed.
 */
package dev.prilaria.tv.player

import android.view.View
import android.widget.TextView
import dev.prilaria.tv.content.SessionCache
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.focus.FocusList
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.shell.OverlayHost
import app.support.AppHelpers
import app.support.updateQueueSheet
import kotlin.jvm.internal.Ref

class ItemRemoveClickListener(
    private val selectedIdRef: Ref.ObjectRef<String?>,
    private val listSupplier: () -> List<Video>,
    private val predicate: (String?, QueueAction) -> Boolean,
    private val mode: QueueAction,
    private val overlay: OverlayHost,
    private val resultsSupplier: () -> Any?,
    private val label: TextView,
    private val catalog: SessionCache,
    private val anchor: View,
    private val focusList: FocusList,
    private val focusScope: FocusScope,
    private val fallbackSupplier: () -> Any?,
    private val items: ArrayList<Any?>,
    private val refresher: QueueAdapter,
    private val view: View,
) : View.OnClickListener {

    override fun onClick(v: View) {
        var i: Int
        // With nothing selected the click is ignored.
        var selectedId: String = selectedIdRef.element ?: return
        val initial = listSupplier()
        // The index is read before the action because a removal takes the item out of the list. It
        // is -1 if the id is absent.
        i = initial.indexOfFirst { it.id == selectedId }
        val changed = predicate(selectedId, mode)
        if (!changed) {
            // When nothing changed, the sheet is rebuilt with the selection kept and no explicit
            // id to select.
            AppHelpers.updateQueueSheet(
                listSupplier, resultsSupplier, selectedIdRef, label, catalog, anchor,
                focusList, focusScope, fallbackSupplier, items, refresher, overlay, view, null
            )
            return
        }
        // The selection is cleared before the new list is read; the id passed to the rebuild below
        // names the item to select.
        selectedIdRef.element = null
        val list = listSupplier()
        if (list.isEmpty()) {
            overlay.dismiss()
        } else {
            // After a removal, select the item now at the removed position
            if (mode == QueueAction.REMOVE) {
                // Clamping keeps the old index in range: removing the last of five items (index 4)
                // leaves four, so index 3 is chosen, and -1 clamps to 0.
                i = i.coerceIn(list.indices)
                selectedId = list[i].id
            }
            AppHelpers.updateQueueSheet(
                listSupplier, resultsSupplier, selectedIdRef, label, catalog, anchor,
                focusList, focusScope, fallbackSupplier, items, refresher, overlay, view, selectedId
            )
        }
        return
    }
}
