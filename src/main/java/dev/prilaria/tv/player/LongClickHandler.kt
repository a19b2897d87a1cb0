/*
 * Handles a long press in one of three ways, chosen by kind and needing the matching target type.
 * Kind 0 asks a QueueAdapter to edit the video in the view's tag. Kind 1 tells the keyboard
 * listener and replays a quick press-back scale. Other kinds call the rail's quick-account
 * callback.
 */
package dev.prilaria.tv.player

import android.view.View
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.search.TvKeyboard
import dev.prilaria.tv.shell.NavRail
import dev.prilaria.tv.ui.Motion

class LongClickHandler(val kind: Int, val target: Any) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean = when (kind) {
        0 -> {
            (target as QueueAdapter).onEdit((view.tag as Video).id)
            true
        }
        1 -> {
            (target as TvKeyboard).listener?.onSearchOpened()
            view.animate().cancel()
            view.scaleX = 0.92f
            view.scaleY = 0.92f
            view.animate().scaleX(1f).scaleY(1f).setDuration(130L).setInterpolator(Motion.DECELERATE).start()
            true
        }
        else -> {
            val onQuickAccount = (target as NavRail).onQuickAccount
            // With no callback set the press is not consumed.
            if (onQuickAccount == null) false else {
                onQuickAccount(view)
                true
            }
        }
    }
}
