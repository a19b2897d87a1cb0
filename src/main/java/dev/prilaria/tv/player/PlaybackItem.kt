/*
 * Holds one stream with its start and end times, its source and its length.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.StreamInfo

class PlaybackItem(
    val stream: StreamInfo,
    val startTime: Long,
    val endTime: Long,
    val source: SessionChoices,
    val length: Long,
) {
    /**
     * Starts at -1 and stays there until something sets a real position.
     */
    var position: Long = -1L

    /** Cleared when the user's choice no longer leads to this preloaded item; QualitySwitcher.update drops it then. */
    var active: Boolean = true

    /** QualitySwitcher's and PlayerHost's names for these fields. */
    val config: SessionChoices get() = source
    val positionMs: Long get() = startTime
    val startMs: Long get() = startTime
    val endMs: Long get() = endTime
    var preloadTimeMs: Long
        get() = position
        set(value) {
            position = value
        }
}

/** PlayerSelections' name for the preloaded candidate. */
typealias StreamCandidate = PlaybackItem

/** PlayerHost's name for the audio format audio-only listening plays. */
typealias AudioSelection = dev.prilaria.tv.content.StreamFormat
