/*
 * A long press on a feed card opens the card's menu, as the menu key does.
 */
package dev.prilaria.tv.browse

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemLongClickListener(val adapter: FeedAdapter, val holder: RecyclerView.ViewHolder) :
    View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        KeyListener.openCardMenu(adapter, holder, view)
        return true
    }
}
