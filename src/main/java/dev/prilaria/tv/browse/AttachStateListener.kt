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
                val m = this.target as SearchPage
                val j_ = m.searchRunnable
                // Skipped when a blinker already exists, so repeated attaches never stack two
                // blink loops.
                if (m.blinker == null) {
                    // start the caret blinking
                    val u = m.caret
                    val i_ = BlinkRunnable(3, u)
                    u.setAlpha(1f)
                    // The caret starts fully opaque and BlinkRunnable first runs after 530 ms; the
                    // view and runnable are kept together in blinker so detach can cancel exactly
                    // this runnable.
                    u.postDelayed(i_, 530L)
                    m.blinker = MultiTypeCallback(7, u, i_)
                }

                // The search is requeued only with no channel, no suggestions and the l_2.N check
                // false; if a search is already pending, nothing is queued.
                if (m.channel == null && !m.getQuery().isBlank() && m.suggestions.isEmpty()) {
                    if (m.pendingSearch != null) {
                        return
                    }
                    val t = m.queryInput
                    // Removing first keeps at most one queued run of searchRunnable, fired 200 ms
                    // later.
                    t.removeCallbacks(j_)
                    val t1 = m.queryInput
                    t1.postDelayed(j_, 200L)
                }
            }
        }
    }

    override fun onViewDetachedFromWindow(view: View): Unit {
        when (this.kind) {
            0 -> {
                val l1_ = this.target as VideoCardHolder

                l1_.pendingJob?.cancel()
                l1_.pendingJob = null

            }
            1 -> {
                val l1 = this.target as SearchPage
                val z = l1.blinker
                if (z != null) {
                    val l2 = z.first as View
                    l2.removeCallbacks(z.second as BlinkRunnable)
                    // Alpha goes back to 1 so a caret stopped mid-blink isn't left invisible.
                    l2.setAlpha(1f)
                }
                l1.blinker = null
                l1.cancelPending()
            }
            2 -> {
                val l1 = this.target as g_2
                val observer = l1.H
                if (observer != null) {
                    // An observer that is no longer alive throws when used, so the view's current
                    // one replaces it before the listener is removed.
                    if (!observer.isAlive) {
                        l1.H = view.getViewTreeObserver()
                    }
                    l1.H!!.removeGlobalOnLayoutListener(l1.s)
                }
                // Unregistering here makes kinds 2 and above fire once.
                view.removeOnAttachStateChangeListener(this)
            }
            else -> {
                val l1 = this.target as d0
                val y = l1.y
                if (y != null) {
                    if (!y.isAlive) {
                        l1.y = view.getViewTreeObserver()
                    }
                    l1.y!!.removeGlobalOnLayoutListener(l1.s)
                }
                view.removeOnAttachStateChangeListener(this)
            }
        }
    }
}
