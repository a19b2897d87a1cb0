package dev.prilaria.tv.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.HorizontalScrollView

/** The viewport a [TabBar]'s tab row scrolls in; it draws no scroll bars or edge glow. */
@SuppressLint("ViewConstructor")
class TabScroller(private val bar: TabBar, context: Context) : HorizontalScrollView(context) {
    init {
        isHorizontalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        isFillViewport = false
        clipChildren = false
        clipToPadding = false
        isSmoothScrollingEnabled = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bar.invalidate()
    }
}
