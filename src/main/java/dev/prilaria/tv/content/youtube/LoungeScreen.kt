/*
 * Holds one lounge screen's token, name and client id, plus mutable playback and sequence state.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.player.PlaybackSnapshot

class LoungeScreen(
    val screenToken: String,
    val name: String?,
    val clientId: String?,
) {
    var player: PlaybackSnapshot? = null
    var lastSeq: Long = -1L
    var seq: Long = LoungeConstants.LOUNGE_RID + 1L
    var position: Long = 0L
    val pendingIds = HashSet<String>()

    // The names the lounge connection reads these under: the bind's SID and gsessionid, the last
    // handled message index, the next request id, the connected remotes, the last posted player
    // state and the post offset.
    val loungeToken: String get() = screenToken
    val sessionId: String? get() = name
    val gsessionId: String? get() = clientId
    var ackId: Long
        get() = lastSeq
        set(value) { lastSeq = value }
    var requestId: Long
        get() = seq
        set(value) { seq = value }
    val remoteIds: HashSet<String> get() = pendingIds
    var lastState: PlaybackSnapshot?
        get() = player
        set(value) { player = value }
    var offset: Long
        get() = position
        set(value) { position = value }

    // The state post's completion (BrowseTask2 kind 3) reads the screen as the report it adds to:
    // the sent event count moves the offset on, and with remotes connected the posted state
    // becomes the last one sent.
    var elapsedMs: Long
        get() = position
        set(value) { position = value }
    val events: HashSet<String> get() = pendingIds
    var lastItem: Any?
        get() = player
        set(value) { player = value as PlaybackSnapshot? }
}
