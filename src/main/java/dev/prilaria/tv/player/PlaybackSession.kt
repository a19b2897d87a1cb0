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

    /*
     * ContentChangeAction's and PlayerHost's names (the session as the media clock copy's second
     * role holds it): the queue, the account and the audio-only request; started marks a reload.
     */
    var started: Boolean = false
    val standaloneClock: PlaybackQueue get() = queue
    val owner: String? get() = accountId
    var audioOnly: Boolean
        get() = audioOnlyRequested
        set(value) {
            audioOnlyRequested = value
        }
}

/** MainActivity's name for this class. */
typealias PlaySession = PlaybackSession
