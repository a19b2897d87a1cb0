/*
 * The open more-menu of the player: its panel (target), the video it is for, and the action that
 * refreshes its rows (value, also read as state) when the video's account state changes.
 */
package menus

import android.view.View

class ActionMenuHandle(val target: View, val videoId: String, val value: Any?) {
    val state: Any?
        get() = value

    /** PlaybackController's names (it keeps the open menu as its info panels' openPanel). */
    val first: View
        get() = target
    val second: String
        get() = videoId
}
