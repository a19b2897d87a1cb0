/*
 * The RecyclerView every video grid uses. Cards sit at adapter positions firstCard until
 * firstCard + cardCount(); the other positions (a header before, a footer after) span the whole
 * row. Without fixedColumns the column count follows the width, one column per 216 dp and at
 * least 3, as the loading skeleton does. lastFocused and pendingColumn are the focus memory that
 * FeedGridController and FocusRestoreListener2 keep; onNetworkBack runs when the network returns
 * while the grid is shown.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import dev.prilaria.tv.DispatchLambda
import dev.prilaria.tv.content.NetworkMonitor
import kotlin.math.roundToInt

class VideoGrid(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    @JvmField
    val gridLayout = VideoGridLayoutManager(this, context)

    /** Adapter position of the first card. */
    var firstCard = 0

    /** Number of cards; the owner of the grid sets it to read its adapter. */
    var cardCount: () -> Int = { adapter?.itemCount ?: 0 }

    /** Whether the row after the cards can take focus while it is not laid out. */
    var hasFocusableFooter: () -> Boolean = { false }

    /** Told the adapter position of each card that gains focus. */
    var onCardFocused: ((Int) -> Unit)? = null

    /** Run when the network comes back while the grid is shown. */
    var onNetworkBack: (() -> Unit)? = null

    /** Column count, or null to follow the width. */
    var fixedColumns: Int? = null
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }

    /** Adapter position of the last focused card, or NO_POSITION. */
    var lastFocused = NO_POSITION

    /** Position a FocusRestoreListener2 waits to focus after the next layout. */
    @JvmField
    var pendingColumn: Int? = null

    /** While true, focus changes do not scroll the grid. */
    @JvmField
    var suppressFocus = false

    private val networkListener = DispatchLambda(6, this)

    val columns: Int
        get() = columnsFor(width)

    private fun columnsFor(width: Int): Int = fixedColumns ?: run {
        val availableDp = (width - paddingLeft - paddingRight) / resources.displayMetrics.density
        if (availableDp <= 0f) 4 else (availableDp / 216f).roundToInt().coerceAtLeast(3)
    }

    init {
        layoutManager = gridLayout
        itemAnimator = null
    }

    @JvmName("columnCount")
    fun getColumns(): Int = columns

    @JvmName("assignFixedColumns")
    fun setFixedColumns(columns: Int?) {
        fixedColumns = columns
    }

    @JvmName("assignFirstCard")
    fun setFirstCard(position: Int) {
        firstCard = position
    }

    /** Takes a callback that returns the card count as Any, such as GridCallbacks kind 0. */
    @JvmName("assignCardCount")
    fun setCardCount(count: () -> Any) {
        cardCount = { count() as Int }
    }

    /** Takes a callback that returns a Boolean as Any, such as GridCallbacks kind 1. */
    @JvmName("assignHasFocusableFooter")
    fun setHasFocusableFooter(focusable: () -> Any) {
        hasFocusableFooter = { focusable() as Boolean }
    }

    fun isCardInRange(position: Int): Boolean =
        position >= firstCard && position < firstCard + cardCount()

    /** Rows that are not cards take the whole width. */
    fun isFullSpanItem(position: Int): Boolean = !isCardInRange(position)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val count = columnsFor(MeasureSpec.getSize(widthSpec))
        if (gridLayout.spanCount != count) gridLayout.spanCount = count
        super.onMeasure(widthSpec, heightSpec)
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        val position = child?.let { getChildAdapterPosition(it) } ?: NO_POSITION
        if (position != NO_POSITION && isCardInRange(position)) {
            lastFocused = position
            onCardFocused?.invoke(position)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        NetworkMonitor.listeners.add(networkListener)
    }

    override fun onDetachedFromWindow() {
        NetworkMonitor.listeners.remove(networkListener)
        super.onDetachedFromWindow()
    }

    companion object {
        @JvmField
        val LINEAR_INTERPOLATOR = LinearInterpolator()

        @JvmField
        val SCROLL_INTERPOLATOR = LINEAR_INTERPOLATOR
    }
}
