/*
 * Checks two YouTubeResponseParser rules on small literal inputs. The first is which playback URLs
 * count as unsigned. The second is whether a base64 clickTrackingParams value holds the tracking
 * marker after a varint.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.JsonParser
import okio.ByteString.Companion.toByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class StreamUrlRulesTest {
    @Test
    fun playbackUrlsNeedANonEmptySignatureOnTheVideoHost() {
        fun unsigned(url: String) = YouTubeResponseParser.isUnsignedPlaybackUrl(url)
        // Only this URL counts as unsigned: the host, the /videoplayback path and sparams are all
        // present, but sig is empty.
        assertEquals(true, unsigned("https://r1---sn.googlevideo.com/videoplayback?sparams=ip&sig="))
        assertEquals(false, unsigned("https://r1.googlevideo.com/videoplayback?sparams=ip&sig=AB"))
        assertEquals(false, unsigned("https://GoogleVideo.com/videoplayback?sparams=ip&signature=x"))
        assertEquals(false, unsigned("https://r1.googlevideo.com/videoplayback?xsparams=ip"))
        // A host that only ends in googlevideo.com, with no dot before it, is not the video host;
        // the next case has a path below /videoplayback.
        assertEquals(false, unsigned("https://evilgooglevideo.com/videoplayback?sparams=ip"))
        assertEquals(false, unsigned("https://googlevideo.com/videoplayback/x?sparams=ip"))
    }

    @Test
    fun trackingMarkerFollowsAVarintOfAtMostFiveBytes() {
        // The bytes are a leading 8, then the given varint bytes, then a fixed tail, all
        // base64-encoded into the JSON field.
        fun marked(vararg varint: Int) = YouTubeResponseParser.hasTrackingMarker(JsonParser.parseString(
            """{"clickTrackingParams":"${(listOf(8) + varint.toList() + listOf(16, -14, -49, 3)).map { it.toByte() }.toByteArray().toByteString().base64()}"}"""
        ).asJsonObject)
        // Four 0x80 continuation bytes followed by 1 make a five-byte varint, which is accepted; a
        // sixth byte means no marker is found.
        assertEquals(true, marked(0x80, 0x80, 0x80, 0x80, 1))
        assertEquals(false, marked(0x80, 0x80, 0x80, 0x80, 0x80, 1))
        // 6 is already a whole one-byte varint, so the extra 0 stands between it and the tail, and
        // the check must reject that.
        assertEquals(false, marked(6, 0))
    }
}
