/*
 * Attach and detach listener whose kind picks the target: 0 is a VideoCardHolder, 1 a SearchPage,
 * 2 a g_2 and anything else a d0. On attach, cards start their progress job, and search pages
 * start the caret blink and may queue a search. On detach, each kind undoes that work. Kinds 2 and
 * above act only on detach and then unregister themselves.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.search.SearchPage
import app.dispatch2.MultiTypeCallback
import m.d0
import m.g_2
import app.socket.BlinkRunnable

class AttachStateListener(
    val kind: Int,
    val target: Any,
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(view: View) {
        when (this.kind) {
            0 -> {
                ((this.target) as VideoCardHolder).startProgressJob()
            }
            1 -> {
                val searchPage = this.target as SearchPage
                val searchRunnable = searchPage.searchRunnable
                // Skipped when a blinker already exists, so repeated attaches never stack two
                // blink loops.
                if (searchPage.blinker == null) {
                    // start the caret blinking
                    val caret = searchPage.caret
                    val blinkRunnable = BlinkRunnable(3, caret)
                    caret.setAlpha(1f)
                    // The caret starts fully opaque and BlinkRunnable first runs after 530 ms; the
                    // view and runnable are kept together in blinker so detach can cancel exactly
                    // this runnable.
                    caret.postDelayed(blinkRunnable, 530L)
                    searchPage.blinker = MultiTypeCallback(7, caret, blinkRunnable)
                }

                // The search is requeued only with no channel, no suggestions and the l_2.N check
                // false; if a search is already pending, nothing is queued.
                if (searchPage.channel == null && !searchPage.getQuery().isBlank() && searchPage.suggestions.isEmpty()) {
                    if (searchPage.pendingSearch != null) {
                        return
                    }
                    val inputToClear = searchPage.queryInput
                    // Removing first keeps at most one queued run of searchRunnable, fired 200 ms
                    // later.
                    inputToClear.removeCallbacks(searchRunnable)
                    val inputToPost = searchPage.queryInput
                    inputToPost.postDelayed(searchRunnable, 200L)
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(view: View): Unit {
        when (this.kind) {
            0 -> {
                val cardHolder = this.target as VideoCardHolder

                cardHolder.pendingJob?.cancel()
                cardHolder.pendingJob = null

            }
            1 -> {
                val searchPage = this.target as SearchPage
                val blinker = searchPage.blinker
                if (blinker != null) {
                    val caret = blinker.first as View
                    caret.removeCallbacks(blinker.second as BlinkRunnable)
                    // Alpha goes back to 1 so a caret stopped mid-blink isn't left invisible.
                    caret.setAlpha(1f)
                }
                searchPage.blinker = null
                searchPage.cancelPending()
            }
            2 -> {
                val owner = this.target as g_2
                val observer = owner.H
                if (observer != null) {
                    // An observer that is no longer alive throws when used, so the view's current
                    // one replaces it before the listener is removed.
                    if (!observer.isAlive) {
                        owner.H = view.getViewTreeObserver()
                    }
                    owner.H!!.removeGlobalOnLayoutListener(owner.s)
                }
                // Unregistering here makes kinds 2 and above fire once.
                view.removeOnAttachStateChangeListener(this)
            }
            else -> {
                val owner = this.target as d0
                val observer = owner.y
                if (observer != null) {
                    if (!observer.isAlive) {
                        owner.y = view.getViewTreeObserver()
                    }
                    owner.y!!.removeGlobalOnLayoutListener(owner.s)
                }
                view.removeOnAttachStateChangeListener(this)
            }
        }
    }
}
