package formats

import dev.prilaria.tv.content.StreamFormat
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class AudioFormatsTest {
    private val video = StreamFormat("v", "video/mp4", 900_000, "avc1")
    private val aac = StreamFormat("a", "audio/mp4", 128_000, "mp4a.40.2")
    private val opusLow = StreamFormat("o1", "audio/webm", 64_000, "opus")
    private val opusHigh = StreamFormat("o2", "audio/webm", 160_000, "opus")

    @Test
    fun picksTheBestAudioOfTheHintedCodecElseTheBestAudio() {
        val formats = listOf(video, aac, opusLow, opusHigh, "not a format")
        assertSame(opusHigh, AudioFormats.pick(formats, null, false, null))
        assertSame(aac, AudioFormats.pick(formats, "en", true, "MP4A"))
        // A hint no format matches falls back to every audio format.
        assertSame(opusHigh, AudioFormats.pick(formats, null, false, "flac"))
        assertNull(AudioFormats.pick(listOf(video), null, false, null))
    }
}
