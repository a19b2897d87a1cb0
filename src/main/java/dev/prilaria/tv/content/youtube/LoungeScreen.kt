/*
 * Holds one lounge screen's token, name and client id, plus mutable playback and sequence state.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.player.PlaybackPlayer

class LoungeScreen(
    val screenToken: String,
    val name: String?,
    val clientId: String?,
) {
    var player: PlaybackPlayer? = null
    var lastSeq: Long = -1L
    var seq: Long = LoungeConstants.RID + 1L
    var position: Long = 0L
    val pendingIds = HashSet<String>()
}
