/*
 * Moves D-pad focus through a grid of video cards with the rows around them, and scrolls focused
 * children into view. `onInterceptFocusSearch` handles each direction itself for cards, computing
 * the column and row from the offset past `grid.firstCard`. For other rows it searches inside the
 * row view. Returning null lets the normal focus search run, while returning the focused view
 * keeps focus where it is. `requestChildRectangleOnScreen` decides how far to scroll and whether
 * to animate, and `hasFocusableChild` checks whether a laid-out footer can take focus.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.graphics.Rect
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.focus.FocusScope
import dev.prilaria.tv.ui.UiMotion
import views.ViewTree

/** Grid layout that moves D-pad focus card by card and scrolls focused cards into view. */
class VideoGridLayoutManager(
    val grid: VideoGrid,
    context: Context
) : GridLayoutManager(context, 1) {
    init {
        spanSizeLookup = GridSpanLookup(grid, this)
    }

    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        val item = findContainingItemView(focused) ?: return null
        val position = getPosition(item)
        // Cards occupy the adapter range checked by `grid.isCardInRange`; everything else, such as
        // a header or footer, is handled here.
        if (!grid.isCardInRange(position)) {
            // Rows outside the cards: search inside the row and enter a focus scope at its preferred view.
            if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
                val hostGroup = item as? ViewGroup ?: return null
                val target = FocusFinder.getInstance().findNextFocus(hostGroup, focused, direction)
                    ?: return null
                var owner: FocusScope? = null
                var parent: ViewParent? = target.parent
                // The walk climbs from the target up to the row view. It stops at the first scope
                // that already holds the focused view, so `owner` ends as the outermost scope
                // above the target that focus is entering.
                while (parent is ViewGroup && parent !== item) {
                    if (parent is FocusScope) {
                        if (ViewTree.isDescendant(parent, focused)) break
                        owner = parent
                    }
                    parent = parent.parent
                }
                if (owner != null) {
                    val entry = owner.pickFocusTarget()
                    if (entry != null) return entry
                }
                return target
            }
            val hostGroup = item as? ViewGroup
            val target = if (hostGroup != null) {
                FocusFinder.getInstance().findNextFocus(hostGroup, focused, direction)
            } else {
                null
            }
            if (target != null) return target
            // Only LEFT reaches this point; it falls back to the default search, while RIGHT keeps
            // focus in place.
            if (direction != View.FOCUS_RIGHT) return null
            return focused
        }
        val first = grid.firstCard
        val count = grid.cardCount()
        val local = position - first
        // `local` is the card's index among cards and `lane` is its column. Example: spanCount 4
        // and local 9 gives lane 1 in row 2.
        val lane = local % spanCount
        when (direction) {
            View.FOCUS_UP -> {
                // Cards in the first row return null, so focus can leave the grid upward.
                if (local < spanCount) return null
                return findViewByPosition(position - spanCount)
            }
            View.FOCUS_RIGHT -> {
                // RIGHT keeps focus at the last column or on the last card; any other card uses
                // the default search.
                if (lane != spanCount - 1 && local != count - 1) return null
            }
            View.FOCUS_DOWN -> {
                val lastRow = (count - 1) / spanCount
                val currentRow = local / spanCount
                // Adapter position just past the last card; any items beyond it are footer rows.
                val footerBudget = first + count
                val footerRendered = footerBudget < itemCount
                if (currentRow == lastRow) {
                    // From the last card row, focus moves down only to a focusable footer. If the
                    // footer is not laid out, `grid.hasFocusableFooter` decides.
                    if (footerRendered) {
                        val lastChild = findViewByPosition(itemCount - 1)
                        val footerFocusable = if (lastChild != null) {
                            lastChild.isFocusable || (lastChild as? ViewGroup)?.let { hasFocusableChild(it) } == true
                        } else {
                            grid.hasFocusableFooter()
                        }
                        if (footerFocusable) return null
                    }
                } else {
                    // With spanCount 4 and count 10, local 5 moves to local 9. Local 7 sits in the
                    // second-to-last row with no card below it, so it jumps to the last card
                    // instead.
                    if (currentRow != lastRow - 1 || local + spanCount < count) {
                        return findViewByPosition(position + spanCount)
                    }
                    val lastCard = findViewByPosition(footerBudget - 1)
                    if (lastCard != null) return lastCard
                }
            }
            else -> return null
        }
        // Falling through keeps focus on the current view.
        return focused
    }

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: Rect,
        immediate: Boolean,
        focusedChildVisible: Boolean
    ): Boolean {
        // While focus is suppressed, no scroll happens.
        if (grid.suppressFocus) return false
        val top = paddingTop
        val bottom = height - paddingBottom
        val childHeight = getDecoratedMeasuredHeight(child)
        // A card taller than two thirds of the visible height is only scrolled enough to show the
        // requested rectangle. At density 2 the margins are 32 px above and 48 px below. A child
        // with top 100 and a rect bottom of 850 in an area ending at 900 gives a desiredBottom of
        // 998, so dy is 98.
        val dy = if (childHeight > (bottom - top) * 2 / 3) {
            // Tall cards: scroll only as far as needed to show the focused rectangle with some margin.
            val childTop = getDecoratedTop(child)
            val pad = (16 * grid.resources.displayMetrics.density).toInt()
            val belowPad = (24 * grid.resources.displayMetrics.density).toInt()
            val actualTop = childTop + rect.top - pad
            val desiredBottom = childTop + rect.bottom + belowPad
            when {
                desiredBottom > bottom -> desiredBottom - bottom
                // Both values are negative, and taking the larger keeps the scroll from going
                // above the card's own top.
                actualTop < top -> maxOf(actualTop - top, childTop - top)
                else -> 0
            }
        } else {
            // A short card has its top aligned with the top padding.
            getDecoratedTop(child) - top
        }
        if (dy != 0) {
            if (immediate) {
                parent.scrollBy(0, dy)
            } else if (UiMotion.instance.enabled) {
                parent.smoothScrollBy(
                    0,
                    dy,
                    VideoGrid.LINEAR_INTERPOLATOR,
                    100
                )
            } else {
                // `Int.MIN_VALUE` is RecyclerView's undefined duration, so the view picks the
                // duration itself.
                parent.smoothScrollBy(0, dy, null, Int.MIN_VALUE)
            }
            return true
        }
        return false
    }

    companion object {
        @JvmStatic
        fun hasFocusableChild(group: ViewGroup): Boolean {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if ((child.visibility == View.VISIBLE && child.isFocusable) ||
                    (child is ViewGroup && hasFocusableChild(child))
                ) {
                    return true
                }
            }
            return false
        }
    }
}
