/*
 * Runs a filter menu action as a no-argument callable against the owning FilterMenu's current and
 * initial values.
 */
package dev.prilaria.tv.search

import dev.prilaria.tv.content.SearchFilter

/**
 * Filter menu actions: kind 0 reports the filter if it changed since the menu
 * opened, any other kind clears the filter and reopens the top level.
 */
typealias FilterMenuAction = FilterCallback

class FilterCallback(
    private val owner: FilterMenu,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Compares with the opening snapshot, so toggling an option and back reports nothing.
            0 -> if (owner.current != owner.initial) owner.provider(owner.current)
            else -> { owner.current = SearchFilter.DEFAULT; owner.showMenu(SearchQuery.UPLOADED) }
        }
    }
}
