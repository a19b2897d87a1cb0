/*
 * Holder of a tile in the subscriptions channel column: the all-subscriptions tile, a channel or
 * the retry tile. BrowseAdapter binds its icon and label.
 */
package dev.prilaria.tv.browse

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R

class TileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView = view.findViewById(R.id.avatar)
    val labelView: TextView = view.findViewById(R.id.label)
}
