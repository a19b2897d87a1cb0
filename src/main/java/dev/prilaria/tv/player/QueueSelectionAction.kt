/*
 * A video picked in the queue sheet: the sheet closes and the player plays that queue entry.
 */
package dev.prilaria.tv.player

class QueueSelectionAction(private val queue: PlaybackQueue, private val menus: PlayerMenuController) : (Any?) -> Any? {
    override fun invoke(videoId: Any?): Any? {
        val index = queue.items().indexOfFirst { it.id == videoId }
        if (index < 0) return Unit
        menus.overlays.dismiss()
        menus.trackManager.session.playAt(index)
        return Unit
    }
}
