/*
 * Holds the label and value text views of a settings row, looked up once per holder.
 */
package dev.prilaria.tv.settings

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R

/** View holder for a label/value settings row. */
class SettingRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The lookup runs once, when the holder is created, so the row layout must contain both ids.
     */
    val label: TextView = itemView.findViewById(R.id.label)
    val value: TextView = itemView.findViewById(R.id.value)
}
