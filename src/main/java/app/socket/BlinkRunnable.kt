/*
 * A runnable whose kind picks its job; the search page's caret uses kind 3: each run shows or hides
 * the caret view and runs again 530 ms later, until the page removes it from the view's callbacks.
 */
package app.socket

import android.view.View

class BlinkRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                val caret = target as View
                caret.alpha = if (caret.alpha > 0f) 0f else 1f
                caret.postDelayed(this, 530L)
            }
        }
    }
}
