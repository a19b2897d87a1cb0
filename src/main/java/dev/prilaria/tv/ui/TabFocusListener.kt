/*
 * Animates a tab's scale on focus changes and, when a tab other than the selected one gains focus,
 * schedules that tab's selection on the tab bar after a short delay. Only one pending selection is
 * kept on the bar: losing focus, or focusing another unselected tab, cancels it, so a tab that is
 * left within 150 ms is never selected.
 */
package dev.prilaria.tv.ui

import android.view.View
import android.widget.TextView
import app.dispatch.DispatchTask3

class TabFocusListener(
    private val label: TextView,
    private val tabBar: TabBar,
    private val index: Int,
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, focused: Boolean) {

        // Cancelling first stops a running grow or shrink from fighting the new target scale.
        v.animate().cancel()

        val scale = if (focused) 1.04f else 1f

        v.animate().scaleX(scale).scaleY(scale)
            .setDuration(
                if (focused) 180 else 160
            ).setInterpolator(
                if (focused) FadeInterpolator.a
                else FadeInterpolator.b
            ).start()

        label.invalidate()

        if (!focused) {
            tabBar.cancelPending()
            return
        }

        if (index == tabBar.selected) return

        tabBar.cancelPending()

        // Selecting the focused tab is delayed so quick D-pad moves across the bar don't switch tabs.
        val pending = DispatchTask3(
            tabBar,
            v,
            index,
            3,
        )

        tabBar.pendingScroll = pending

        tabBar.postDelayed(
            pending,
            150
        )
    }
}
