/*
 * Picks the audio format that audio-only listening plays from a stream's formats.
 */
package formats

import dev.prilaria.tv.content.StreamFormat

object AudioFormats {
    /**
     * The audio format with the highest bitrate, among those whose codec starts with [codec] when
     * any does; null when the stream has no audio format. Formats carry no language, so
     * [language] and [fromSelectedTrack] do not narrow the choice.
     */
    @JvmStatic
    fun pick(formats: List<*>, language: String?, fromSelectedTrack: Boolean, codec: Any?): StreamFormat? {
        val audio = formats.filterIsInstance<StreamFormat>().filter { it.mimeType.startsWith("audio/") }
        val hint = codec?.toString()?.lowercase()
        val preferred = audio.filter { hint != null && it.codec?.lowercase()?.startsWith(hint) == true }
        return (preferred.ifEmpty { audio }).maxByOrNull { it.bitrate }
    }
}
