package dev.prilaria.tv.ui

import android.view.View

/** Redraws the bar when its tab row scrolls, so the selection pill moves with its tab. */
class TabBarScrollListener(private val bar: TabBar) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        bar.invalidate()
    }
}
