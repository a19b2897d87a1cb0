/*
 * A row of the player's highlights sheet (ActionDispatcher's last branch): picking it closes the
 * sheet and seeks to the highlight's position, provided the sheet's video is still the current one.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.player.PlayerMenuController
import dev.prilaria.tv.ui.RowSheet

class HighlightSelection(
    val sheet: RowSheet,
    val menu: PlayerMenuController,
    val videoId: String,
    val positionMs: Long,
    /** The callers' row kind; the highlights sheet passes 1. */
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        sheet.dismiss()
        if (menu.selections.controller.currentQueueItem?.video?.id == videoId) {
            menu.seekController.seekTo(positionMs)
        }
        return Unit
    }
}
