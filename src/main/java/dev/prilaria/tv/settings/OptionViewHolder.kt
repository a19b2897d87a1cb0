/*
 * Holds the label, check mark, tag and detail views of one option row. They are looked up once at
 * construction, so binding code need not search the row again.
 */
package dev.prilaria.tv.settings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dev.prilaria.tv.R
import androidx.recyclerview.widget.RecyclerView

class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
	val label: TextView = view.findViewById(R.id.label)
	val check: ImageView = view.findViewById(R.id.check)
	val tag: TextView = view.findViewById(R.id.tag)
	val detail: TextView = view.findViewById(R.id.detail)
}
