/*
 * Compares old and new row lists by position: b treats rows with equal keys as the same row, and a
 * then decides whether that row's shown content changed.
 */
package dev.prilaria.tv.ui

import h3.q_2

class RowDiffCallback(
    private val oldItems: List<RowItem>,
    private val newItems: List<RowItem>,
) : q_2() {
    override fun h() = oldItems.size
    override fun g() = newItems.size
    override fun b(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].key == newItems[newItemPosition].key

    override fun a(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val o = oldItems[oldItemPosition]
        val n = newItems[newItemPosition]
        // Only whether an action is present counts, so swapping one action for another leaves the
        // row unchanged.
        return o.label == n.label && o.detail == n.detail && o.icon == n.icon &&
            o.end == n.end && (o.action == null) == (n.action == null) &&
            o.selected == n.selected && o.enabled == n.enabled
    }
}
