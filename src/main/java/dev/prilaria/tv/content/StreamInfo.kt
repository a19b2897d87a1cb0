/*
 * Carries one video's stream details: formats, HDR flags, dimensions, audio renditions and an
 * optional manifest.
 */
package dev.prilaria.tv.content

/** One video's resolved stream under the name the player uses. */
typealias Stream = StreamInfo

class StreamInfo(
    val title: String?,
    val videoId: String?,
    val formats: List<*>,
    val live: Boolean,
    val dashEnabled: Boolean,
    tokenProvider: ((String) -> String)?,
    val playbackState: ChunkLayout?,
    val hdrFormatIds: Set<*>,
    val hasHdr: Boolean,
    val width: Int,
    val height: Int,
    val audioRenditions: List<*>,
    val manifest: Loudness?,
) {
    /** The subtitle translation: target language to track URL, null when none is translatable. */
    val tokenProvider: Function1<*, *>? = tokenProvider

    /** [live], [hasHdr] and [manifest] (the loudness correction) under the names the player reads. */
    val isLive: Boolean get() = live
    val isLiveContent: Boolean get() = live
    val isHdr: Boolean get() = hasHdr
    val loudness: Loudness? get() = manifest

    /** YouTubeStreamSource passes the audio languages as [hdrFormatIds] and the audio tracks as [audioRenditions]. */
    val audioTracks: List<*> get() = audioRenditions
    @Suppress("UNCHECKED_CAST")
    val audioLanguages: Set<String> get() = hdrFormatIds as Set<String>

    /** YouTubeStreamSource passes the seekable flag here: a live stream seeks only with DVR. */
    val hasDvr: Boolean get() = dashEnabled
}
