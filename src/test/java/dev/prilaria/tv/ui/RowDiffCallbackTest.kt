/*
 * Checks RowDiffCallback by running DiffUtil over two RowItem lists and recording each dispatched
 * update as a line of text. Rows are matched by key. A row counts as changed when its detail or
 * selected state differs or when it gains an action, but not when one action is swapped for
 * another.
 */
package dev.prilaria.tv.ui

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import org.junit.Assert.assertEquals
import org.junit.Test

class RowDiffCallbackTest {
    private fun diff(old: List<RowItem>, new: List<RowItem>): List<String> {
        val out = ArrayList<String>()
        DiffUtil.calculateDiff(RowDiffCallback(old, new)).dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) { out += "insert $position $count" }
            override fun onRemoved(position: Int, count: Int) { out += "remove $position $count" }
            override fun onMoved(fromPosition: Int, toPosition: Int) { out += "move $fromPosition $toPosition" }
            // The payload is dropped, so the assertions see only positions and counts.
            override fun onChanged(position: Int, count: Int, payload: Any?) { out += "change $position $count" }
        })
        return out
    }

    @Test
    fun rowsAreMatchedByKeyAndRedrawnOnlyWhenShownContentChanges() {
        val old = listOf(
            RowItem("a", "A") {}, RowItem("b", "B", detail = "x") {}, RowItem("c", "C", selected = false) {},
            RowItem("d", "D", enabled = true), RowItem("e", "E") {},
        )
        // Rows b and c differ in detail and selection. As neighbours, they come out as one change
        // of two rows at position 1. Row d is equal on both sides, so it is not reported.
        val new = listOf(
            RowItem("a", "A") { 1 }, RowItem("b", "B", detail = "y") {}, RowItem("c", "C", selected = true) {},
            RowItem("d", "D", enabled = true), RowItem("f", "F") {},
        )
        // A new action alone leaves row a as it is; e is replaced by f.
        assertEquals(setOf("remove 4 1", "insert 4 1", "change 1 2"), diff(old, new).toSet())
        // A row that had no action and gains one is reported as changed.
        assertEquals(listOf("change 0 1"), diff(listOf(RowItem("d", "D")), listOf(RowItem("d", "D") {})))
    }
}
