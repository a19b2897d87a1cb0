/*
 * Key handling that needs two views or objects. Kind 0 serves a card of a FeedAdapter: the menu
 * key opens the card's menu through the adapter's metaBinder. Kind 2 serves a scrolling text
 * sheet: up at the top of the text moves focus to the sheet's action button.
 */
package dev.prilaria.tv.browse

import android.view.KeyEvent
import android.view.View
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView

class KeyListener(val kind: Int, val first: Any?, val second: Any?) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        return when (kind) {
            0 -> {
                if (keyCode != KeyEvent.KEYCODE_MENU) return false
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    openCardMenu(first as FeedAdapter, second as RecyclerView.ViewHolder, view)
                }
                true
            }
            else -> {
                val scroll = first as ScrollView
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP || scroll.canScrollVertically(-1)) return false
                if (event.action == KeyEvent.ACTION_DOWN) (second as View).requestFocus()
                true
            }
        }
    }

    companion object {
        /** Shows the menu of the card bound at the holder's position, if it is still listed. */
        @JvmStatic
        fun openCardMenu(adapter: FeedAdapter, holder: RecyclerView.ViewHolder, view: View) {
            val item = adapter.items.getOrNull(holder.bindingAdapterPosition) ?: return
            adapter.metaBinder?.invoke(item, view)
        }
    }
}
