/*
 * Checks readSkipSegments, which reads a list of per-video segment entries into a ListPair.
 * primary holds forward SkipSegment ranges in milliseconds, sorted by start, and secondary holds
 * highlight points in milliseconds. Both are limited to the requested categories and to the given
 * video id. The first test queries the site by a four-hex-digit SHA-256 prefix of the id; the
 * others feed JSON directly.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.ListPair
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.content.SegmentCategory.HIGHLIGHT
import dev.prilaria.tv.content.SegmentCategory.INTRO
import dev.prilaria.tv.content.SegmentCategory.SPONSOR
import dev.prilaria.tv.content.SkipSegment
import okhttp3.Request
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import java.io.BufferedReader
import java.io.StringReader

class SkipSegmentsTest {
    @get:Rule val site = StandInSite()

    private fun read(json: String, videoId: String = "v", categories: Set<SegmentCategory> = setOf(SPONSOR, INTRO, HIGHLIGHT)) =
        YouTubeResponseParser.readSkipSegments(BufferedReader(StringReader(json)), videoId, categories)

    /**
     * Start and end are inserted as raw text, so a quoted value arrives as a JSON string.
     */
    private fun segment(start: Any, end: Any, category: String = "sponsor", action: String = "skip") =
        """{"segment":[$start,$end],"category":"$category","actionType":"$action"}"""

    @Test
    fun segmentsOfAVideoAreFoundUnderItsHashPrefix() {
        val prefix = "stv00000012".encodeUtf8().sha256().hex().take(4)
        val answer = site.client.newCall(Request.Builder()
            .url("https://sponsor.ajay.app/api/skipSegments/$prefix?categories=[\"sponsor\",\"poi_highlight\"]").build())
            .execute().use { it.body!!.string() }
        val found = YouTubeResponseParser.readSkipSegments(BufferedReader(StringReader(answer)), "stv00000012", setOf(SPONSOR, HIGHLIGHT))
        // 133 s to 163 s becomes 133,000 to 163,000 ms, and the highlight at 665 s goes to
        // secondary.
        assertEquals(listOf(SkipSegment(133_000, 163_000, SPONSOR)), found.primary)
        assertEquals(listOf(665_000L), found.secondary)
    }

    @Test
    fun onlyRequestedForwardSkipsAndPointHighlightsCount() {
        val segments = listOf(
            segment(30, 40), segment(10.5, 20), segment(5, 5), segment(9, 3), segment(1, 2, "outro"),
            segment(1, 2, "nonsense"), segment(-1, 2), segment(1, 2, action = "mute"), segment("\"1\"", 2),
            segment(7.5, 7.5, "poi_highlight", "poi"), segment(7.5, 7.5, "poi_highlight", "poi"),
            segment(3, 4, "poi_highlight", "poi"), segment(2, 2, "poi_highlight"),
        )
        val found = read("""[{"videoID":"v","segments":[${segments.joinToString()}]}]""")
        // Kept and sorted by start: 10.5 to 20 and 30 to 40. Dropped: the empty 5 to 5, the
        // backwards 9 to 3, the unrequested outro, the unknown category, the negative start, the
        // mute action and the string start.
        assertEquals(listOf(SkipSegment(10_500, 20_000, SPONSOR), SkipSegment(30_000, 40_000, SPONSOR)), found.primary)
        // The two 7.5 s highlights give one point, while the 3 to 4 range and the highlight whose
        // action is skip are dropped.
        assertEquals(listOf(7_500L), found.secondary)
    }

    @Test
    fun segmentsOfOtherVideosAreNotTaken() {
        // Segments read before their video's id are dropped once the id does not match.
        assertSame(ListPair.EMPTY, read("""[{"segments":[${segment(1, 2)}],"videoID":"w"}]"""))
        // The w entry is skipped, while segments listed before a matching id v are kept.
        assertEquals(1, read("""[{"videoID":"w","segments":[${segment(1, 2)}]},{"segments":[${segment(3, 4)}],"videoID":"v"}]""").primary.size)
        // An empty array returns the shared EMPTY instance itself.
        assertSame(ListPair.EMPTY, read("[]"))
    }
}
