/*
 * Compares old and new row lists by position: b treats rows with equal keys as the same row, and a
 * then decides whether that row's shown content changed.
 */
package dev.prilaria.tv.ui

import androidx.recyclerview.widget.DiffUtil

class RowDiffCallback(
    private val oldItems: List<RowItem>,
    private val newItems: List<RowItem>,
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].key == newItems[newItemPosition].key

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val o = oldItems[oldItemPosition]
        val n = newItems[newItemPosition]
        // Only whether an action is present counts, so swapping one action for another leaves the
        // row unchanged.
        return o.label == n.label && o.detail == n.detail && o.icon == n.icon &&
            o.end == n.end && (o.action == null) == (n.action == null) &&
            o.selected == n.selected && o.enabled == n.enabled
    }
}
