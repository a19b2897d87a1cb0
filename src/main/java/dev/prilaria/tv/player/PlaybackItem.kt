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
}
