/*
 * Applies a new option list to an open option sheet, keeping the selection and focus on the same
 * values where it can. Each call rebuilds rows through OptionSheet.buildRows and diffs old against
 * new with ItemDiffCallback. It then stores the new options and rows in the shared refs that
 * OptionSheet.focusSelected is also handed. Updates are skipped while dismissing is set or once
 * panel is no longer the current overlay.
 */
package dev.prilaria.tv.settings

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.player.ItemDiffCallback
import dev.prilaria.tv.shell.OverlayHost
import kotlin.jvm.internal.Ref

class OptionListUpdater(val dismissing: Ref.BooleanRef,
                                val overlays: OverlayHost,
                                val panel: View,
                                val optionsRef: Ref.ObjectRef<List<*>>,
                                val rowsRef: Ref.ObjectRef<List<Triple<Any?, Any?, Any?>>>,
                                val list: RecyclerView,
                                val selectedIndex: Ref.IntRef,
                                val selectedValue: Any?,
                                val adapter: OptionsAdapter,
                                val labelOf: (Any?) -> Any?,
                                val tagOf: (Any?) -> Any?,
                                val detailOf: (Any?) -> Any?,
                                val focusIndex: Ref.IntRef,
                                val layoutManager: LinearLayoutManager) :
    (Any?) -> Unit {
    override fun invoke(next: Any?) {
        val options = next as List<*>
        if (dismissing.element) return
        if (!overlays.isCurrentPanel(panel)) return
        val newRows = OptionSheet.buildRows(labelOf, tagOf, detailOf, options)
        // Returns early when both the options and their built rows equal what is shown, so an
        // unchanged list costs no diff.
        if (options == optionsRef.element && newRows == rowsRef.element) return
        val oldOptions = optionsRef.element as List<*>
        val oldRows = rowsRef.element as List<*>
        // Holds the focused row's index before the update, or null when no child has focus or the
        // index falls outside the old options.
        val focusedBeforeRef = run {
            var currentBefore: Int? = null
            val focused = list.focusedChild
            if (focused != null) {
                currentBefore = list.getChildAdapterPosition(focused)
                val existing = currentBefore
                if (existing < 0 || existing >= oldOptions.size) currentBefore = null
            }
            currentBefore
        }
        // Finds where the previously focused option now sits. For example, focus on "b" in [a, b,
        // c] becoming [b, c] gives 0; the result is -1 if the option is gone or nothing was
        // focused.
        val focusedValue = focusedBeforeRef?.let { options.indexOf(oldOptions[it]) } ?: -1
        val diff = androidx.recyclerview.widget.DiffUtil.calculateDiff(ItemDiffCallback(oldOptions, options, oldRows, newRows, 1))
        val currentSelectedValue = selectedValue
        // The selection follows its value: the old selected option is looked up in the new list,
        // with selectedValue used when the old index is out of range. The result is -1 if the
        // value is absent.
        selectedIndex.element =
            options.indexOf(if (selectedIndex.element in 0..<oldOptions.size) oldOptions[selectedIndex.element] else currentSelectedValue)
        // focusSelected receives optionsRef, so the refs are updated before any of the focus calls
        // below.
        optionsRef.element = options
        rowsRef.element = newRows
        diff.dispatchUpdatesTo(adapter)
        // Focus cases, in order: an empty list passes -1. A focused option that disappeared moves
        // focus to the selection, or else to its old position clamped to the new end. A focused
        // option that moved is followed. Otherwise, if the list itself holds focus, the selection
        // or row 0 gets it.
        if (options.isEmpty()) {
            OptionSheet.focusSelected(focusIndex, optionsRef, list, overlays, panel, layoutManager, -1)
        } else if (focusedBeforeRef != null && focusedValue == -1) {
            val selectedPos = selectedIndex.element.takeIf { it in options.indices }
                ?: minOf(focusedBeforeRef, options.size - 1)
            OptionSheet.focusSelected(focusIndex, optionsRef, list, overlays, panel, layoutManager, selectedPos)
        } else if (focusedValue != -1 && (focusedBeforeRef == null || focusedValue != focusedBeforeRef)) {
            OptionSheet.focusSelected(focusIndex, optionsRef, list, overlays, panel, layoutManager, focusedValue)
        } else if (list.isFocused) {
            val selectedPos = selectedIndex.element.takeIf { it >= 0 } ?: 0
            OptionSheet.focusSelected(focusIndex, optionsRef, list, overlays, panel, layoutManager, selectedPos)
        }
    }
}
