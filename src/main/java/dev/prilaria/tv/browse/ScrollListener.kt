/*
 * Scroll listener of the detail page's grid: the backdrop fades out as the header row scrolls
 * away, and is fully shown again at the top.
 */
package dev.prilaria.tv.browse

import androidx.recyclerview.widget.RecyclerView

class ScrollListener(val kind: Int, val page: VideoDetailPage) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val height = recyclerView.height
        if (height <= 0) return
        val offset = recyclerView.computeVerticalScrollOffset()
        page.backdropFrame.alpha = 1f - (offset.toFloat() / height).coerceIn(0f, 1f)
    }
}
