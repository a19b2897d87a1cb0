/*
 * Carries one video's stream details: formats, HDR flags, dimensions, audio renditions and an
 * optional manifest.
 */
package dev.prilaria.tv.content

import com.dortevo.youtubeapi.app.potokennp2.misc.b_2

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
}
