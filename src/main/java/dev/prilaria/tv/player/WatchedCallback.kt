/*
 * The answers to removing a finished video from the watch-later playlist: kind 2 (session, id)
 * forgets the id on failure, so a later end may try again; kind 3 (playlist, id) drops the video
 * from the loaded playlist once it is removed.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.PagingController

class WatchedCallback(private val kind: Int, private val target: Any?, private val videoId: String) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            2 -> (target as PlaybackSession).removedVideoIds?.remove(videoId)
            3 -> (target as PagingController).removeByKeys(setOf(videoId))
        }
        return Unit
    }
}
