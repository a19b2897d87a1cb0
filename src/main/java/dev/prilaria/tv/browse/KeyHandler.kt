/*
 * Each kind casts target to its own type and returns whether the key event is consumed; the
 * menu-key kinds act once per press but also consume repeats and key-ups.
 */
package dev.prilaria.tv.browse

import android.view.KeyEvent
import android.view.View
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.player.QueueAdapter
import dev.prilaria.tv.shell.NavRail

/** Key listener for list rows, cards, queue items and the nav rail; [kind] picks which. */
class KeyHandler(
    val kind: Int,
    val target: Any?,
) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        return when (kind) {
            0 -> {
                // Scrolls the list by up to a third of its height to keep the focused view inside
                val list = target as ScrollingList
                var handled = false
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val recycler = list.recyclerView
                    val top = recycler.paddingTop
                    val bottom = recycler.height - recycler.paddingBottom
                    // Example: a 900-pixel list with no padding gives a step of 300, so a view
                    // ending at 1000 scrolls down 100 and one ending at 1500 scrolls down 300.
                    val step = (bottom - top) / 3
                    if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        // Other keys, and moves that leave the view inside the padded area, are
                        // not consumed, and key-up events are never consumed here.
                        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN || view.bottom <= bottom) {
                            return false
                        }
                        recycler.smoothScrollBy(0, Math.min(step, view.bottom - bottom))
                    } else {
                        if (view.top >= top) {
                            return false
                        }
                        recycler.smoothScrollBy(0, -Math.min(step, top - view.top))
                    }
                    handled = true
                }
                handled
            }

            1 -> {
                (target as BrowseCardFocus).handleKey(view, event)
                // Always returns false, so the event still goes on to default handling after
                // handleKey.
                false
            }

            2 -> {
                val adapter = target as QueueAdapter
                if (keyCode != KeyEvent.KEYCODE_MENU) {
                    false
                } else {
                    if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                        // The view's tag must be a Video here.
                        adapter.onEdit((view.tag as Video).id)
                    }
                    true
                }
            }

            else -> {
                val onMenuKey = (target as NavRail).onMenuKey
                // Without an onMenuKey handler, the menu key is left unconsumed.
                if (onMenuKey != null && keyCode == KeyEvent.KEYCODE_MENU) {
                    if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                        onMenuKey(view)
                    }
                    true
                } else {
                    false
                }
            }
        }
    }
}
