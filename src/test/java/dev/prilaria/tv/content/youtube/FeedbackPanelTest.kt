/*
 * Checks two parts of YouTubeResponseParser. parseEngagementPanel reads a feedback panel into a
 * request that holds the owner it was given plus two feedback tokens, notInterested and
 * notChannel. toContentException maps any throwable to a ContentException. The first test sends
 * both tokens to the site and reads its hidden list back from the state page after each one.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
class FeedbackPanelTest {
    /**
     * JUnit makes a new test instance for each test, so each test starts from a fresh site and
     * hidden videos do not carry over.
     */
    @get:Rule val site = StandInSite()

    /**
     * Wraps the given rows in the listViewModel nesting the parser walks; the rows are joined with
     * commas into one JSON array.
     */
    private fun panel(vararg items: String) = YouTubeResponseParser.parseEngagementPanel(StringReader(
        """{"content":{"engagementPanelSectionListRenderer":{"content":{"listViewModel":{"listItems":[${items.joinToString()}]}}}}}"""), "owner")

    /**
     * Cuts the hidden array out of the state text: everything after "hidden": up to the first ],
     * with that bracket put back.
     */
    private fun hidden() = site.get("https://www.youtube.com/standin/state").substringAfter("\"hidden\":").substringBefore("]") + "]"

    @Test
    fun notInterestedHidesTheVideoAndTheSecondRowItsChannel() {
        val request = YouTubeResponseParser.parseEngagementPanel(
            StringReader(site.innertube("get_panel", """{"panelId":"feedback","params":"stv00000001"}""")), "home")!!
        assertEquals("home", request.owner)
        site.innertube("feedback", """{"feedbackTokens":["${request.notInterested}"]}""")
        // The first token hides only the requested video.
        assertEquals("[\"stv00000001\"]", hidden())
        site.innertube("feedback", """{"feedbackTokens":["${request.notChannel}"]}""")
        // After the channel token the list must also hold stv00000002, so only containment is
        // checked.
        assertTrue(hidden(), "\"stv00000002\"" in hidden())
    }

    @Test
    fun tokensComeOnlyFromCommandsOfTheFirstValidVideo() {
        // add carries its token in a direct feedbackEndpoint, while undo nests its token under a
        // confirm dialog's button, so both paths get read.
        fun add(id: String, token: String) = """{"videoId":"$id","feedbackEndpoint":{"feedbackToken":"$token"}}"""
        fun undo(id: String, token: String) = """{"videoId":"$id","confirmDialogEndpoint":{"content":{"confirmDialogRenderer":
            {"confirmButton":{"buttonRenderer":{"serviceEndpoint":{"feedbackEndpoint":{"feedbackToken":"$token"}}}}}}}}"""
        val executor = """{"listItemViewModel":{"commandExecutorCommand":{"commands":[${add("bbbbbbbbbbb", "other")},${add("aaaaaaaaaaa", "add")}]}}}"""
        val request = panel("""{"listItemViewModel":${add("aaaaaaaaaaa", " ")}}""", executor, """{"listItemViewModel":${undo("aaaaaaaaaaa", "undo")}}""")!!
        // A blank token and another video's token are passed over; the undo token comes from the confirm button.
        assertEquals("add" to "undo", request.notInterested to request.notChannel)
        // Equal tokens for both actions give no request at all.
        assertNull(panel("""{"listItemViewModel":${add("aaaaaaaaaaa", "same")}}""", """{"listItemViewModel":${undo("aaaaaaaaaaa", "same")}}"""))
        // A row whose video id is invalid gives no request.
        assertNull(panel("""{"listItemViewModel":${add("not-an-id", "add")}}"""))
        // A panel with no list gives null rather than an empty request.
        assertNull(YouTubeResponseParser.parseEngagementPanel(StringReader("""{"content":{}}"""), "owner"))
    }

    @Test
    fun failuresAreReportedByTheFirstKnownCauseInTheChain() {
        val content = ContentException(ErrorKind.UNAVAILABLE, "gone")
        // The ContentException found in the cause chain is returned as the same object, not
        // wrapped again.
        assertSame(content, YouTubeResponseParser.toContentException(RuntimeException(content)))
        assertEquals(ErrorKind.NETWORK, YouTubeResponseParser.toContentException(RuntimeException(IOException("down"))).kind)
        // The chain is searched from the outside in: the outer IOException is met first, so
        // NETWORK wins over the wrapped UNAVAILABLE.
        assertEquals(ErrorKind.NETWORK, YouTubeResponseParser.toContentException(IOException(content)).kind)
        // With no known cause in the chain, the kind falls back to UNAVAILABLE.
        assertEquals(ErrorKind.UNAVAILABLE, YouTubeResponseParser.toContentException(IllegalStateException("odd")).kind)
    }
}
