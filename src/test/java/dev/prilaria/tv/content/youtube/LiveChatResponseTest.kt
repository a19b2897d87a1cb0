/*
 * Checks readLiveChatResponse, which turns a liveChatContinuation into a page. The page holds the
 * messages in item.filters, removed ids in item.excluded, the next token and a poll delay in
 * milliseconds. item.enabled is false while a token remains and true once none does. The first
 * test takes a chat token from a live video's watch answer and polls twice; the others use
 * hand-built JSON.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.LiveMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import java.io.StringReader

class LiveChatResponseTest {
    @get:Rule val site = StandInSite()

    private fun read(json: String) = YouTubeResponseParser.readLiveChatResponse(StringReader(json))

    /**
     * Wraps the entries and actions in the response nesting; !! fails the test if the reader
     * returns null.
     */
    private fun continuation(vararg entries: String, actions: String = "[]") =
        read("""{"continuationContents":{"liveChatContinuation":{"continuations":[${entries.joinToString()}],"actions":$actions}}}""")!!

    @Test
    fun chatOfALiveVideoIsReadAndPollingGoesOn() {
        val watch = site.innertube("next", """{"videoId":"stvlive0001","context":{"client":{"clientName":"TVHTML5"}}}""")
        // The first continuation value in the watch answer is taken as the chat token.
        val token = Regex("\"continuation\":\"([^\"]+)\"").find(watch)!!.groupValues[1]
        val page = read(site.innertube("live_chat/get_live_chat", """{"continuation":"$token"}"""))!!
        assertEquals(listOf("Ada", "Bo", "Cyd", "Dee", "Eli"), page.item.filters.map { (it as LiveMessage).author })
        assertEquals(LiveMessage("m0", "Ada", "Good morning!"), page.item.filters[0])
        assertFalse(page.item.enabled)
        assertEquals(3000L, page.delayMs)
        // The token handed on fetches the next messages.
        val next = read(site.innertube("live_chat/get_live_chat", """{"continuation":"${page.token}"}"""))!!
        assertEquals(listOf("m5", "m6"), next.item.filters.map { (it as LiveMessage).id })
    }

    @Test
    fun firstUsableTokenWinsWithItsClampedTimeout() {
        val page = continuation(
            """{"timedContinuationData":{"continuation":" ","timeoutMs":5}}""",
            """{"invalidationContinuationData":{"continuation":"t1","timeoutMs":"500"}}""",
            """{"timedContinuationData":{"continuation":"t2","timeoutMs":90000000}}""",
        )
        // The blank token is passed over, so t1 wins and t2 is never used.
        assertEquals("t1", page.token)
        // t1's timeout arrives as the string "500", is still read, and is raised to the 1000 ms
        // floor.
        assertEquals(1000L, page.delayMs)
        // 90,000,000 ms is cut down to the ceiling of 86,400,000 ms, one day.
        assertEquals(86_400_000L, continuation("""{"timedContinuationData":{"continuation":"t","timeoutMs":90000000}}""").delayMs)
        // An unreadable timeout falls back to 3000 ms.
        assertEquals(3000L, continuation("""{"timedContinuationData":{"continuation":"t","timeoutMs":"soon"}}""").delayMs)
        // A reload entry yields no token, which closes the chat.
        val closed = continuation("""{"reloadContinuationData":{"continuation":"r"}}""")
        assertNull(closed.token)
        assertTrue(closed.item.enabled)
    }

    @Test
    fun onlyTheLatestSixtyWholeMessagesAndTheRemovalsAreKept() {
        fun message(i: Int, author: String = "a$i") =
            """{"addChatItemAction":{"item":{"liveChatTextMessageRenderer":{"id":"m$i","authorName":{"simpleText":"$author"},"message":{"runs":[{"text":"x"}]}}}}}"""
        val actions = (0 until 62).map { message(it) } + message(99, author = "") +
            """{"removeChatItemAction":{"targetItemId":"m1"}}""" + """{"markChatItemAsDeletedAction":{"targetItemId":"m1"}}"""
        val page = continuation(actions = actions.joinToString(prefix = "[", postfix = "]"))
        // m99 is dropped for its empty author and m1 is removed, and only the latest sixty are
        // kept. So m0 and m1 both fall out and m2 to m61 remain.
        assertEquals((2 until 62).map { "m$it" }, page.item.filters.map { (it as LiveMessage).id })
        // Both the removal and the deleted mark name m1, which is listed once.
        assertEquals(setOf("m1"), page.item.excluded)
        // A top-level array is not a response object, so the result is null.
        assertNull(read("[]"))
    }
}
