/*
 * Checks readRendererIndex on history pages. It collects one delete feedback token per video id in
 * page order, the tokens that pause, resume and clear history, and the next page's continuation.
 * The first test drives the site with watchtime pings and feedback calls and re-reads the page
 * after each step. The second pins which candidate wins when several are present.
 */
package dev.prilaria.tv.content.youtube

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import java.io.StringReader

class HistoryPageTest {
    @get:Rule val site = StandInSite()

    private fun read(json: String) = YouTubeResponseParser.readRendererIndex(StringReader(json))

    /**
     * Asks for the WEB client's history page; each call reads the site's current state.
     */
    private fun history() = read(site.innertube("browse", """{"browseId":"FEhistory","context":{"client":{"clientName":"WEB"}}}"""))

    /**
     * Each token is quoted as given, so a null token is sent as the text "null".
     */
    private fun send(vararg tokens: String?) =
        site.innertube("feedback", tokens.joinToString(prefix = """{"feedbackTokens":[""", postfix = "]}") { "\"$it\"" })

    @Test
    fun tokensOfTheHistoryPageRemovePauseAndClearIt() {
        for (id in listOf("stv00000001", "stv00000006")) site.get("https://www.youtube.com/api/stats/watchtime?docid=$id&cmt=0")
        val page = history()
        // Newest first: stv00000006 was watched last, so it leads.
        assertEquals(listOf("stv00000006", "stv00000001"), page.videoFeedbackTokens.keys.toList())
        // While history is running, only the pause token is offered.
        assertNull(page.resumeFeedbackToken)
        // One feedback call carries both the removal of stv00000001 and the pause.
        send(page.videoFeedbackTokens["stv00000001"], page.pauseFeedbackToken)

        val paused = history()
        assertEquals(listOf("stv00000006"), paused.videoFeedbackTokens.keys.toList())
        assertNull(paused.pauseFeedbackToken)
        assertNotNull(paused.resumeFeedbackToken)
        send(paused.clearFeedbackToken)
        assertEquals(emptySet<String>(), history().videoFeedbackTokens.keys)
    }

    @Test
    fun firstDeleteItemAndFirstNonBlankContinuationDecide() {
        fun item(icon: String, token: String) =
            """{"menuServiceItemRenderer":{"icon":{"iconType":"$icon"},"serviceEndpoint":{"feedbackEndpoint":{"feedbackToken":"$token"}}}}"""
        val page = read("""{"contents":[
            {"videoRenderer":{"videoId":"a","menu":{"menuRenderer":{"items":[${item("FLAG", "f")},${item("DELETE", "d1")},${item("DELETE", "d2")}]}}}},
            {"videoRenderer":{"videoId":"a","menu":{"menuRenderer":{"items":[${item("FLAG", "f")}]}}}},
            {"videoRenderer":{"videoId":" ","menu":{"menuRenderer":{"items":[${item("DELETE", "x")}]}}}},
            {"continuationItemRenderer":{"continuationEndpoint":{"continuationCommand":{"token":" "}}}},
            {"other":{"videoRenderer":{"videoId":"hidden","menu":{"menuRenderer":{"items":[${item("DELETE", "h")}]}}}}},
            {"nextContinuationData":{"continuation":"c1"}},
            {"nextContinuationData":{"continuation":"c2"}}]}""")
        // Video a keeps d1, the first DELETE item of its first row. The second row for a, the
        // blank id, and the row under the unlisted other key add nothing.
        assertEquals(mapOf("a" to "d1"), page.videoFeedbackTokens)
        // The blank continuation is skipped, and c1, the first non-blank one, wins over c2.
        assertEquals("c1", page.nextShelfPage)
    }
}
