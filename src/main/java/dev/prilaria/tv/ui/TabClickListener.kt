package dev.prilaria.tv.ui

import android.view.View

/** A click on tab [index] selects it at once and reports it as picked. */
class TabClickListener(private val bar: TabBar, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        bar.select(index, true)
        bar.onPick?.invoke(index)
    }
}
