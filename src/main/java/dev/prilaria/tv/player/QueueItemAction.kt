/*
 * What the queue sheet reads from the queue each time it draws: kind 0 the id of the playing
 * video, kind 1 the videos in play order, kind 2 the index of the playing one.
 */
package dev.prilaria.tv.player

class QueueItemAction(private val queue: PlaybackQueue, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        queue.sync()
        return when (kind) {
            0 -> queue.current.id
            1 -> queue.items()
            else -> queue.index
        }
    }
}
