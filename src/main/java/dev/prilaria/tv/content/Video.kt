/*
 * Describes one video as shown in lists, with its channel, an optional duration, watch progress
 * and optional extras such as views, feedback and tracking strings. Helpers derive whether it
 * counts as finished and whether a given position is near its end.
 */
package dev.prilaria.tv.content

data class Video(val id: String,
                 val title: String,
                 val channel: String,
                 val channelId: String,
                 /** null when the duration is unknown. */
                 val durationSec: Int?,
                 val published: String? = null,
                 val progressSec: Int = 0,
                 val feedback: FeedbackRequest? = null,
                 val views: String? = null,
                 val cardFacts: String? = null,
                 val isShort: Boolean = false,
                 val playbackTracking: String? = null) {

    /**
     * The form without card facts (the notification list builds its minimal Video by it): the
     * flag in the tenth place is [isShort].
     */
    constructor(id: String, title: String, channel: String, channelId: String, durationSec: Int?, published: String?,
                progressSec: Int, feedback: FeedbackRequest?, views: String?, isShort: Boolean, playbackTracking: String?) :
        this(id, title, channel, channelId, durationSec, published, progressSec, feedback, views, null, isShort, playbackTracking)

    /** True when [durationSec] is unknown (null). */
    val isDurationUnknown: Boolean get() = durationSec == null

    /**
     * True when the stored progressSec is a resume point: past the start and more than ten seconds
     * before the known end. Unlike isNearEnd, it takes no position as an argument.
     */
    val isResumable: Boolean get() = sanitizeIndex(progressSec, durationSec) != 0

    /** The channel name under the name some callers use. */
    val channelName: String get() = channel

    /** The duration under the name the player reads. */
    val durationSeconds: Int? get() = durationSec

    /** True for a live stream, which the mapper gives no duration. */
    val isLive: Boolean get() = durationSec == null

    // True inside the last 10 s of a known duration.
    fun isNearEnd(progressSec: Int): Boolean =
        durationSec?.let { it > 0 && progressSec > 0 && progressSec >= it - 10 } ?: false
}
