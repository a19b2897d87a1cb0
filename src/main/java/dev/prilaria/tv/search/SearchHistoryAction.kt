/*
 * Wraps a history row action as a no-argument callable whose kind is fixed by the public
 * constructor used.
 */
package dev.prilaria.tv.search

import dev.prilaria.tv.ui.RowSheet

/**
 * Actions on a history term row: kind 0 drops the term from the saved
 * history, kind 1 searches for it.
 */
class SearchHistoryAction private constructor(
    private val kind: Int,
    private val screen: SearchPage,
    private val target: Term,
    private val callback: RowSheet,
) : () -> Unit {
    /**
     * Argument order alone picks the kind: screen first gives 0, callback first gives 1.
     */
    constructor(screen: SearchPage, target: Term, callback: RowSheet) : this(0, screen, target, callback)
    constructor(callback: RowSheet, screen: SearchPage, target: Term) : this(1, screen, target, callback)

    private val term get() = target.text

    override fun invoke() {
        when (kind) {
            0 -> {
                val history = screen.history
                // With no history, nothing is removed, but the pending focus and the change flag
                // still update below.
                if (history != null) {
                    val updated = history.loadTerms().filter { it != term }
                    // Uses the literal "terms", which must match SearchHistory's private KEY.
                    history.store.putAll(mapOf("terms" to updated.joinToString("\n")))
                }
                if (screen.pendingFocusTerm == term) {
                    screen.pendingFocusTerm = null
                }
                screen.historyChanged = true
                callback.hide()
            }
            else -> {
                // Hides the sheet before the search runs, then moves focus to the keyboard's
                // search key.
                callback.hide()
                screen.runSearch(term)
                screen.keyboard.searchKey.requestFocus()
            }
        }
    }
}
