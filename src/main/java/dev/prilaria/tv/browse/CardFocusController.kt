/*
 * Tracks the focused card of a grid or panel and runs a callback once focus has stayed on it for
 * a short while (ActionRunner kind 5 checks that the card still holds focus). A new card, clear
 * or cancel drops the pending callback.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.account.ActionRunner

class CardFocusController {
    /** The card that holds focus, until the callback ran or the tracker was cleared. */
    var focusedCard: View? = null

    /** What attach was given beside the callback, kept while the callback is pending. */
    var focusState: Any? = null

    private var pending: Runnable? = null

    val currentView: View?
        get() = focusedCard

    /** Runs [action] after [DELAY_MS] if [card] still holds focus then. */
    fun attach(card: View, action: (() -> Any?)?, state: Any?) {
        clear()
        focusedCard = card
        focusState = state
        val runner = ActionRunner(this, action, card, 5)
        val task = Runnable { runner.invoke() }
        pending = task
        card.postDelayed(task, DELAY_MS)
    }

    fun schedule(card: View, action: (() -> Any?)?, state: Any?) = attach(card, action, state)

    /** A key pressed on a tracked card drops the pending callback: the user moves on. */
    fun handleKey(view: View, event: android.view.KeyEvent) {
        if (event.action == android.view.KeyEvent.ACTION_DOWN && view === focusedCard) clear()
    }

    fun clear() {
        val card = focusedCard
        val task = pending
        if (card != null && task != null) card.removeCallbacks(task)
        pending = null
        focusedCard = null
        focusState = null
    }

    fun cancel() = clear()

    companion object {
        const val DELAY_MS = 600L
    }
}
