/*
 * Builds a row of focusable text tabs inside a horizontal scroller, keeps one selected index, and
 * paints a filled, stroked pill behind the selected tab before the tabs draw. setTabs rebuilds the
 * tabs and clears the selection. select marks the new tab, then either snaps the pill on a posted
 * frame or tweens it over 200 ms from the old rect. selectedRect is shared state: select, the
 * animator and onLayout write it, and dispatchDraw reads it and subtracts the scroller's scrollX
 * at draw time. focusSearch stops DPAD RIGHT from leaving the last visible tab, except toward
 * rightTarget.
 */
package dev.prilaria.tv.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.focus.FocusEntry
import dev.prilaria.tv.focus.FocusScope

/**
 * A horizontal, scrollable strip of text tabs. The selected tab is marked by a filled,
 * stroked pill drawn behind it, which slides to the new tab when the selection changes
 * with animation.
 */
class TabBar(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs) {

    var onPick: ((index: Int) -> Unit)? = null

    var onFocusTab: ((index: Int) -> Unit)? = null

    /**
     * View to focus when DPAD RIGHT leaves the last visible tab; used only while it is
     * shown and focusable.
     */
    internal var rightTarget: View? = null

    /** The row holding the tabs. */
    val scope = FocusScope(context, null).apply {
        // With clipping off, children may draw past the row's bounds instead of being cut at its
        // edges.
        orientation = HORIZONTAL
        entry = FocusEntry.SELECTED
        clipChildren = false
        clipToPadding = false
    }

    /**
     * -1 means no selection. computeSelectedRect returns null for any index outside 0 until
     * childCount, so both -1 and a stale index give no pill.
     */
    var selected = -1
        private set
    private val density = resources.displayMetrics.density

    // The pill's rect in bar coordinates without the scroll offset, which is applied on draw.
    /** The selected pill's rect; the posted relayout task (shell.TaskRunnable kind 1) sets it too. */
    @JvmField val displayedRect = RectF()
    private val selectedRect get() = displayedRect

    /**
     * The index must be in 0 until childCount, because the cast fails on the null child that
     * getChildAt returns otherwise.
     */
    fun tabAt(index: Int) = scope.getChildAt(index) as TextView

    /** The first tab that is not hidden, or null when every tab is. */
    fun firstVisibleTab(): TextView? = (0 until scope.childCount).map(::tabAt).firstOrNull { it.visibility == View.VISIBLE }
    private var animator: ValueAnimator? = null

    // Pending runnable removed by [cancelPending].
    var pendingScroll: Runnable? = null

    // Per-frame scratch for the pill rect offset by the scroll position.
    private val drawRect = RectF()

    /**
     * The fill and the stroke are drawn on the same rect, fill first, so the stroke outlines the
     * fill.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.selected)
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f * density
        color = context.getColor(R.color.selected_stroke)
    }

    /** The viewport the tab row scrolls inside. */
    private val scroller = TabScroller(this, context)

    init {
        orientation = HORIZONTAL
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
        setBackgroundResource(R.drawable.bg_tab_bar)
        (3 * density).toInt().let { setPadding(it, it, it, it) }
        // The scroller wraps the tab row, and the scroller sits in this bar. computeSelectedRect
        // adds up exactly these nested offsets.
        scroller.addView(scope, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        scroller.setOnScrollChangeListener(TabBarScrollListener(this))
        addView(scroller, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** Replace the tab set and deselect. */
    fun setTabs(labels: List<CharSequence>) {
        // Drops any runnable posted on this bar before the tabs it could refer to are removed.
        cancelPending()
        scope.removeAllViews()
        labels.forEachIndexed { i, label ->
            val tab = TextView(context, null, 0, R.style.Text_Tab).apply {
                text = label
                gravity = Gravity.CENTER
                setBackgroundResource(R.drawable.bg_tab)
                // An id lets pages link focus to a tab (nextFocusLeftId).
                id = View.generateViewId()
                isFocusable = true
                isClickable = true
                setTag(R.id.focus_ring_off, true)
                // Each tab's listeners capture this bar and the tab's own index i.
                onFocusChangeListener = TabFocusListener(this, this@TabBar, i)
                setOnClickListener(TabClickListener(this@TabBar, i))
            }
            // A gap before every tab but the first.
            val tabParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, resources.getDimensionPixelSize(R.dimen.tab_height))
            // The gap is 4dp, for example 8 px at density 2.
            if (i > 0) tabParams.marginStart = (4 * density).toInt()
            scope.addView(tab, tabParams)
        }
        // The reset means the next select call, even one for a tab that was selected before, is
        // not ignored as a repeat.
        selected = -1
        selectedRect.setEmpty()
        invalidate()
    }

    /**
     * Select a tab. With [animate] the pill slides from the previous tab; otherwise it
     * snaps to the selected tab on the next frame.
     */
    fun select(index: Int, animate: Boolean) {
        cancelPending()
        // A repeat selection returns here, but only after cancelPending has already run.
        if (index == selected) return
        // The copy is needed because selectedRect is overwritten below while the tween still reads
        // the start rect.
        val fromPill = RectF(selectedRect)
        // A slide needs a real start rect: an earlier selection and a pill that was actually
        // placed.
        val hadSelection = selected >= 0 && !fromPill.isEmpty
        selected = index
        // Only the child at index is marked selected. An index outside the range marks none.
        for (i in 0 until scope.childCount) scope.getChildAt(i).isSelected = i == index

        // Cancelling first stops two tweens from writing selectedRect at once.
        animator?.cancel()

        // Snap path. Posting defers reading tab positions until after the pending layout, so the
        // rect matches the new layout.
        if (!animate || !hadSelection || !isLaidOut) {
            post {
                val toPill = computeSelectedRect()
                if (toPill != null) selectedRect.set(toPill) else selectedRect.setEmpty()
                invalidate()
            }
            return
        }
        val from = fromPill
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            interpolator = FadeInterpolator.standard
            addUpdateListener { va ->
                val t = va.animatedValue as Float
                // The target is recomputed each frame, so it follows layout changes.
                val to = computeSelectedRect() ?: return@addUpdateListener
                // Linear blend. For example, with t = 0.5, from.left = 10 and to.left = 110, the
                // result is 60.
                fun lerp(x0: Float, x1: Float) = x0 + (x1 - x0) * t
                selectedRect.set(
                    lerp(from.left, to.left), lerp(from.top, to.top),
                    lerp(from.right, to.right), lerp(from.bottom, to.bottom),
                )
                invalidate()
            }
            start()
        }
    }

    /**
     * The selected tab's rect in bar coordinates, without the scroll offset, or null with
     * no selection.
     */
    fun computeSelectedRect(): RectF? {
        val count = scope.childCount
        if (selected !in 0 until count) return null
        val tab = tabAt(selected)
        // These are layout offsets through scroller, row and tab, without scrollX. For example, 3
        // + 0 + 120 gives a left of 123.
        val left = scroller.left + scope.left + tab.left
        val top = scroller.top + scope.top + tab.top
        return RectF(
            left.toFloat(),
            top.toFloat(),
            (left + tab.width).toFloat(),
            (top + tab.height).toFloat(),
        )
    }

    override fun dispatchDraw(canvas: Canvas) {
        // An empty rect means no pill is drawn.
        if (!selectedRect.isEmpty) {
            val s = scroller
            // Shift the pill by the scroll offset so it stays under its tab.
            val shift = s.scrollX
            val left = selectedRect.left - shift
            val top = selectedRect.top
            val right = selectedRect.right - shift
            val bottom = selectedRect.bottom
            drawRect.set(left, top, right, bottom)
            val save = canvas.save()
            // Keep the pill within the scroller's horizontal bounds.
            canvas.clipRect(s.left.toFloat(), 0f, s.right.toFloat(), height.toFloat())
            // Full pill: radius = half the height.
            val r = drawRect.height() / 2f
            // The stroke is drawn after the fill so it sits on top of it.
            canvas.drawRoundRect(drawRect, r, r, fillPaint)
            canvas.drawRoundRect(drawRect, r, r, strokePaint)
            canvas.restoreToCount(save)
        }
        // The tabs draw over the pill.
        super.dispatchDraw(canvas)
    }

    // Tab rects move with every layout; the pill follows unless an animation owns it.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // While the tween runs, its update listener recomputes the target every frame. Writing
        // here would fight the tween.
        if (animator?.isRunning == true) return
        // A null result, meaning no valid selection, leaves the current rect unchanged.
        computeSelectedRect()?.let { selectedRect.set(it) }
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        // Only DPAD RIGHT, and only from the identical view that is the last visible tab, takes
        // this branch.
        if (direction == View.FOCUS_RIGHT && focused != null && focused === visibleTab()) {
            val target = rightTarget
            if (target != null && target.isShown && target.isFocusable) return target
            // Returning the focused view keeps focus where it is instead of letting the search
            // leave the bar.
            return focused
        }
        return super.focusSearch(focused, direction)
    }

    /** Remove the pending runnable, if any. */
    fun cancelPending() {
        pendingScroll?.let { removeCallbacks(it) }
        pendingScroll = null
    }

    /** The last visible tab, or null. */
    fun visibleTab(): TextView? {
        // Scans from the end. Tabs that are INVISIBLE or GONE are skipped.
        for (i in scope.childCount - 1 downTo 0) {
            val tab = tabAt(i)
            if (tab.visibility == View.VISIBLE) return tab
        }
        return null
    }

    override fun onDetachedFromWindow() {
        // Removes the posted runnable and stops the tween so that neither touches the view after
        // it leaves the window.
        cancelPending()
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }
}
