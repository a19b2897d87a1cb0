/*
 * Left from the leftmost control of the subscriptions header (channel home, or the unwatched
 * toggle while channel home is hidden) returns focus to the selected row of the channel column.
 */
package dev.prilaria.tv.browse

import android.view.KeyEvent
import android.view.View

class HeaderKeyListener(val kind: Int, val control: View, val page: SubscriptionsPage) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return false
        val leftmost = control === page.channelHome || page.channelHome.visibility != View.VISIBLE
        if (!leftmost) return false
        if (event.action == KeyEvent.ACTION_DOWN) page.selectedRow()?.requestFocus()
        return true
    }
}
