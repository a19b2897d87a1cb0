/*
 * Carries one video's stream details: formats, HDR flags, dimensions, audio renditions and an
 * optional manifest.
 */
package dev.prilaria.tv.content

import com.dortevo.youtubeapi.app.potokennp2.misc.b_2

/** One video's resolved stream under the name the player uses. */
typealias Stream = StreamInfo

class StreamInfo(
    val title: String?,
    val videoId: String?,
    val formats: ArrayList<*>,
    val live: Boolean,
    val dashEnabled: Boolean,
    tokenProvider: b_2,
    val playbackState: ChunkLayout?,
    val hdrFormatIds: Set<*>,
    val hasHdr: Boolean,
    val width: Int,
    val height: Int,
    val audioRenditions: List<*>,
    val manifest: Loudness?,
) {
    /**
     * The b_2 argument is stored as a one-argument function, which compiles only because b_2 is a
     * Function1 subtype.
     */
    val tokenProvider: Function1<*, *> = tokenProvider

    /** [live], [hasHdr] and [manifest] (the loudness correction) under the names the player reads. */
    val isLive: Boolean get() = live
    val isHdr: Boolean get() = hasHdr
    val loudness: Loudness? get() = manifest

    /** YouTubeStreamSource passes the seekable flag here: a live stream seeks only with DVR. */
    val hasDvr: Boolean get() = dashEnabled
}
