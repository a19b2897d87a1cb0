/*
 * Looks up a card's four child views once, when the holder is made. Every id must exist in the
 * inflated layout, or construction fails on the non-null fields.
 */
package dev.prilaria.tv.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.R

class CardViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    val cover: ImageView = view.findViewById(R.id.cover)
    val label: TextView = view.findViewById(R.id.label)
    val meta: TextView = view.findViewById(R.id.meta)
    val check: ImageView = view.findViewById(R.id.check)

}
