/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package dev.prilaria.tv.ui

import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.content.Video

/* Names that the browse sheet reads on RowItem. */
// No caller marks a row busy, so a row shows no loading mark.
val RowItem.busy: Boolean get() = false

/* Names MainActivity gives to members of the ui classes. */
/** MainActivity's onStop name for hiding a sheet. */
fun RowSheet.close() = hide()

/* Names the library's history sheet calls on RowSheet. */
/**
 * Adds one page of history [items] below the rows already shown, one row a video (keyed by its id,
 * labelled with its title and channel), under [title]; scrolling to the last row asks [loadMore]
 * for the next page.
 */
@Suppress("UNUSED_PARAMETER")
fun RowSheet.showRows(title: CharSequence, scope: String?, items: List<*>, loadMore: (() -> Unit)?) {
    val rows = items.filterIsInstance<Video>().map { RowItem(it.id, it.title, it.channel) }
    setContent(title, this.items + rows)
    this.rows.clearOnScrollListeners()
    if (loadMore != null) {
        this.rows.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1)) loadMore()
            }
        })
    }
}

/** Empties the sheet's rows. */
fun RowSheet.clear() = setContent("", emptyList())
