/*
 * PlayerHost's name for picking the audio format audio-only listening plays: formats.AudioFormats,
 * asked with the chosen voice's language.
 */
package codec

import dev.prilaria.tv.content.StreamFormat
import dev.prilaria.tv.player.AudioVoice
import formats.AudioFormats

object Codec {
    @JvmStatic
    fun selectAudio(formats: List<*>, voice: AudioVoice?, fromSelectedTrack: Boolean, codec: Any?): StreamFormat? =
        AudioFormats.pick(formats, voice?.language, fromSelectedTrack, codec)
}
