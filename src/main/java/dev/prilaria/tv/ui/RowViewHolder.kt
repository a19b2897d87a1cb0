/*
 * Holds the views of one sheet row, looked up once when the holder is created so binding code
 * reads these fields instead of searching the row layout again.
 */
package dev.prilaria.tv.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.R
import androidx.recyclerview.widget.RecyclerView

class RowViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val icon: ImageView = v.findViewById(R.id.icon)
    val label: TextView = v.findViewById(R.id.label)
    val detail: TextView = v.findViewById(R.id.detail)
    val end: ImageView = v.findViewById(R.id.end)
    val inflightLoadingIndicator: View = v.findViewById(R.id.row_placeholder)
}
