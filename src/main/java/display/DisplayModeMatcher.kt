/*
 * The display mode the player's window asked for to suit a video's frame rate: the mode in use
 * before the first switch, and the mode id last applied (0 = no preference).
 */
package display

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import dev.prilaria.tv.player.DisplayModeInfo
import dev.prilaria.tv.player.PlayerLayer

class DisplayModeMatcher(@JvmField val layer: PlayerLayer) {
    @JvmField var original: DisplayModeInfo? = null
    @JvmField var appliedModeId: Int = 0

    /** ActionDispatcher's name for reset, as the player goes into or out of mini mode. */
    fun refresh() = reset()

    /** Gives the window back its own display mode when another one was asked for. */
    fun reset() {
        if (appliedModeId == 0) return
        appliedModeId = 0
        var context: Context = layer.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                val window = context.window
                val attributes = window.attributes
                attributes.preferredDisplayModeId = 0
                window.attributes = attributes
                return
            }
            context = context.baseContext
        }
    }
}
