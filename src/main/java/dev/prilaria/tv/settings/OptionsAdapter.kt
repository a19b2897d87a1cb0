/*
 * Supplies the rows of an option sheet's list. The number of rows comes from `options`, and each
 * row's text comes from the precomputed `rows` triples of label, tag and detail. A check mark
 * appears on the row at `selectedIndex`. All of these are shared `Ref` holders, so when a caller
 * replaces their contents, the next bind shows the new values. Each created row gets a click
 * listener that is handed the same holders.
 */
package dev.prilaria.tv.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.ScaleFocusListener
import dev.prilaria.tv.ui.focusable
import kotlin.jvm.internal.Ref

class OptionsAdapter(
    val options: Ref.ObjectRef<List<*>>,
    val inflater: LayoutInflater,
    val focused: Ref.BooleanRef,
    val host: OverlayHost,
    val root: View,
    val selectedIndex: Ref.IntRef,
    val layoutManager: LinearLayoutManager,
    val onSelect: (Any?) -> Any?,
    val rows: Ref.ObjectRef<List<Triple<Any?, Any?, Any?>>>
) : RecyclerView.Adapter<OptionViewHolder>() {
    /**
     * `options` and `rows` must hold the same number of entries, otherwise binding a position
     * beyond `rows` throws.
     */
    override fun getItemCount(): Int = options.element.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OptionViewHolder {
        val view = inflater.inflate(
            R.layout.item_option,
            parent,
            false
        )
        view.focusable()
        // Slightly enlarge the row while it has focus.
        val previousListener = view.onFocusChangeListener
        view.onFocusChangeListener = ScaleFocusListener(previousListener, 1.02f)
        val holder = OptionViewHolder(view)
        // One listener is created per holder and receives the shared refs, so a click sees
        // whatever options and selection are current at that moment.
        view.setOnClickListener(
            OptionClickListener(holder, focused, host, root, selectedIndex, layoutManager, onSelect, options)
        )
        return holder
    }

    override fun onBindViewHolder(
        holder: OptionViewHolder,
        position: Int
    ) {
        val row = rows.element[position]
        val label = row.first as CharSequence?
        val tag = row.second as CharSequence?
        val detail = row.third as CharSequence?
        holder.label.text = label
        val tagView = holder.tag
        tagView.text = tag
        // A null or empty tag is hidden with GONE, so it takes no space; the detail line below
        // follows the same rule.
        tagView.visibility = if (tag != null && tag.length != 0) View.VISIBLE else View.GONE
        val detailView = holder.detail
        detailView.text = detail
        detailView.visibility = if (detail != null && detail.length != 0) View.VISIBLE else View.GONE
        // Only the row whose position equals the selected index shows the check, and resource 0
        // clears the image on every other row. With a selected index of -1, no row is checked.
        holder.check.setImageResource(if (position == selectedIndex.element) R.drawable.ic_check else 0)
    }

    /**
     * A row may be recycled mid-animation or still enlarged from focus scaling, so the animation
     * is cancelled and the scale reset before the view is reused.
     */
    override fun onViewRecycled(holder: OptionViewHolder) {
        val itemView = holder.itemView
        itemView.animate().cancel()
        itemView.scaleX = 1.0f
        itemView.scaleY = 1.0f
    }
}
