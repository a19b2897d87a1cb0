/*
 * One play request's session: the queue, the account it plays under, and the account whose
 * playlist may lose the videos watched to the end (set only when saving history is on for the
 * current account); removedVideoIds keeps the ids already removed from it.
 */
package dev.prilaria.tv.player

class PlaybackSession(
    val queue: PlaybackQueue,
    val accountId: String?,
    val watchLaterAccountId: String?,
) {
    val removedVideoIds: MutableSet<String>? = if (watchLaterAccountId != null) HashSet() else null

    /** Set when the request came with its related videos, so none are fetched. */
    var relatedSupplied: Boolean = false

    /** Set while the user asked for audio only; exitAudioOnly clears it. */
    var audioOnlyRequested: Boolean = false
}

/** MainActivity's name for this class. */
typealias PlaySession = PlaybackSession
