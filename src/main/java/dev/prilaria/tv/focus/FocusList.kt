/*
 * Jumps of focus to rows that have no view yet go through pendingFocusIndex. requestFocusAt
 * records the index and returns the list itself, and the caller's requestFocus parks focus on the
 * list. The next onLayout passes focus to the laid-out row and makes the list unfocusable again.
 * The page keys reuse this path, with a row count measured from the focused child.
 */
package dev.prilaria.tv.focus

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.R

/**
 * Vertical list that moves focus a page at a time on the page and channel keys and keeps focus
 * from leaving through its first and last rows.
 */
class FocusList(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val rows = object : LinearLayoutManager(context) {
        // Hands back the focused view for a down move from position itemCount - 1 or an up move from
        // position 0, and null otherwise; with itemCount at 5, FOCUS_DOWN from position 4 returns the
        // focused row.
        override fun onInterceptFocusSearch(focused: View, suggested: Int): View? {
            val pos = getChildAdapterPosition(focused)
            val atEdge = (suggested == View.FOCUS_DOWN && pos == itemCount - 1) ||
                    (suggested == View.FOCUS_UP && pos == 0)
            return if (atEdge) focused else null
        }
    }

    // Adapter position that has to be laid out before it can take focus, or -1.
    private var pendingFocusIndex = -1

    fun requestFocusAt(index: Int): View? {
        if (index !in 0 until (adapter?.itemCount ?: 0)) return null
        // When findViewHolderForAdapterPosition(index)?.itemView is null, the list becomes focusable for the wait, so that requestFocus
        // on the returned list can hold focus until onLayout moves it.
        return findViewHolderForAdapterPosition(index)?.itemView ?: run {
            pendingFocusIndex = index
            isFocusable = true
            stopScroll()
            rows.scrollToPosition(index)
            this
        }
    }

    init {
        layoutManager = rows
        itemAnimator = null
        // Kept unfocusable outside a pending jump; FOCUS_BEFORE_DESCENDANTS lets the list take
        // focus itself while it is focusable.
        isFocusable = false
        descendantFocusability = FOCUS_BEFORE_DESCENDANTS
        setTag(R.id.focus_ring_off, true)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (pendingFocusIndex == -1) return
        // Falls back to the first child; the index is cleared either way, and focus only moves if
        // the list still holds it, so focus taken elsewhere meanwhile is left alone.
        val view = findViewHolderForAdapterPosition(pendingFocusIndex)?.itemView ?: getChildAt(0)
        pendingFocusIndex = -1
        if (isFocused && view != null) view.requestFocus()
        isFocusable = false
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event == null) return super.dispatchKeyEvent(null)
        val dir = when (event.keyCode) {
            KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_CHANNEL_UP -> -1
            KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> 1
            else -> return super.dispatchKeyEvent(event)
        }
        if (event.action != KeyEvent.ACTION_DOWN) return true
        val child = focusedChild ?: getChildAt(0) ?: return true
        // A jump still waiting for layout is the starting point, so repeated presses carry on from
        // its target instead of the old row.
        val index = pendingFocusIndex.takeIf { it != -1 } ?: getChildAdapterPosition(child)
        val count = adapter?.itemCount ?: 0
        if (index in 0 until count) {
            val params = child.layoutParams as RecyclerView.LayoutParams
            val step = params.topMargin + params.bottomMargin + rows.getDecoratedMeasuredHeight(child)
            // Rows that fit into the visible height make up one page.
            val perPage = (height - paddingTop - paddingBottom) / step.coerceAtLeast(1)
            // For example, an inner height of 900 and a step of 200 give 4 rows, and PAGE_UP from
            // index 10 asks for 6, clamped to 0 until count; the coerceAtLeast(1) calls avoid a
            // zero divisor and still move one row when a row is taller than the list.
            requestFocusAt((index + dir * perPage.coerceAtLeast(1)).coerceIn(0, count - 1))?.requestFocus()
        }
        return true
    }
}
