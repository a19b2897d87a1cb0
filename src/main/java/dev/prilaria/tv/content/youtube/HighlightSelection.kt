/*
 * A row of the player's highlights sheet (kind 1): while the sheet is on top it closes, and when
 * the video it was opened for still plays, playback jumps to the highlight.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.player.PlaybackController
import dev.prilaria.tv.player.PlayerMenuController
import dev.prilaria.tv.ui.RowSheet

class HighlightSelection(
    private val sheet: RowSheet,
    private val menus: PlayerMenuController,
    private val videoId: String,
    private val positionMs: Long,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        if (kind != 1 || !sheet.isShowing) return Unit
        sheet.dismiss()
        val session = menus.trackManager.session
        if (session.currentQueueItem?.currentItem()?.id != videoId) return Unit
        session.clearAdvance()
        menus.browser.seekTo(positionMs)
        PlaybackController.updateControls(session)
        return Unit
    }
}
