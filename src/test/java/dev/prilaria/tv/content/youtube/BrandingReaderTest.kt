/*
 * Checks FeedItemReader.readMap, which reads a JSON object keyed by video id into Branding values,
 * each holding a title and a cover time, and leaves out ids that yield neither.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.Branding
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import java.io.BufferedReader
import java.io.StringReader

class BrandingReaderTest {
    @get:Rule val site = StandInSite()

    private fun read(json: String) = FeedItemReader.readMap(BufferedReader(StringReader(json)))

    @Test
    fun communityTitlesAndCoverTimesAreReadForVotedVideosOnly() {
        for (id in listOf("stv00000005", "stv00000001")) {
            // The site is queried by the first four hex digits of the id's SHA-256, so each id is
            // looked up under its own prefix.
            val prefix = id.encodeUtf8().sha256().hex().take(4)
            val found = read(site.get("https://sponsor.ajay.app/api/branding/$prefix"))
            assertEquals(if (id == "stv00000005") Branding("Knife skills basics (explained)", 12.5) else null, found[id])
        }
    }

    @Test
    fun onlyTheFirstEntryCountsAndItMustBeVotedOrLocked() {
        fun entry(titles: String, thumbnails: String) = """{"titles":$titles,"thumbnails":$thumbnails,"randomTime":0.1}"""
        val found = read("""{
            "a":${entry("""[{"title":" >Why >this works","votes":0},{"title":"second","votes":9}]""", """[{"timestamp":-1,"votes":3}]""")},
            "b":${entry("""[{"title":"locked","locked":true,"votes":null}]""", "null")},
            "c":${entry("""[{"title":"unvoted","votes":-1}]""", """[{"timestamp":5,"original":true,"votes":2}]""")},
            "d":${entry("""[{"title":"  ","votes":1}]""", """[{"timestamp":0,"locked":true}]""")}}""")
        // a keeps only its first title, trimmed and stripped of its > marks, and its -1 timestamp
        // gives no time; b's locked title counts despite null votes; c is absent because its
        // -1-vote title and its original thumbnail both give nothing; d's blank title becomes null
        // while its locked 0 timestamp gives 0.0.
        assertEquals(mapOf("a" to Branding("Why this works", null), "b" to Branding("locked", null), "d" to Branding(null, 0.0)), found)
    }
}
