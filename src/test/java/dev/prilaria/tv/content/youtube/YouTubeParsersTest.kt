/*
 * Feeds hand-written JSON, or a length-prefixed frame, to the response readers and checks what
 * each one picks out. The readers covered are history pages, live-chat continuations, playlist
 * headers, notification menus and lounge event frames. Each test also has a case with a missing
 * part, to show which shapes give null or an empty value.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.LiveMessage
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.StringReader

class YouTubeParsersTest {

    @Test
    fun historyPageGivesDeleteTokensHeaderTokensAndFirstContinuation() {
        // The pause button is a plain feedbackEndpoint, while the clear-history DELETE button is
        // nested inside a confirm dialog; the parser has to reach both.
        val json = """{"contents":{"sectionListRenderer":{"contents":[
            {"browseFeedActionsRenderer":{"contents":[
              {"buttonRenderer":{"icon":{"iconType":"PAUSE_OUTLINED"},"serviceEndpoint":{"feedbackEndpoint":{"feedbackToken":"P"}}}},
              {"buttonRenderer":{"icon":{"iconType":"DELETE"},"serviceEndpoint":{"confirmDialogEndpoint":{"content":{"confirmDialogRenderer":{"confirmEndpoint":{"feedbackEndpoint":{"feedbackToken":"C"}}}}}}}}]}},
            {"itemSectionRenderer":{"contents":[
              {"videoRenderer":{"videoId":"v1","menu":{"menuRenderer":{"items":[
                {"menuServiceItemRenderer":{"icon":{"iconType":"SHARE"},"serviceEndpoint":{"feedbackEndpoint":{"feedbackToken":"no"}}}},
                {"menuServiceItemRenderer":{"icon":{"iconType":"DELETE"},"serviceEndpoint":{"feedbackEndpoint":{"feedbackToken":"D1"}}}}]}}}},
              {"videoRenderer":{"videoId":"v2"}}]}},
            {"continuationItemRenderer":{"continuationEndpoint":{"continuationCommand":{"token":"N1"}}}},
            {"continuationItemRenderer":{"continuationEndpoint":{"continuationCommand":{"token":"N2"}}}}]}}}"""
        // In the history page, only the DELETE menu item of v1 counts; the SHARE token is skipped,
        // and v2 has no menu, so it is left out of the map.
        val page = NodeUtils.readSegmentMeta(StringReader(json))
        assertEquals(linkedMapOf("v1" to "D1"), page.videoFeedbackTokens)
        assertEquals("C", page.clearFeedbackToken)
        assertEquals("P", page.pauseFeedbackToken)
        // There is no resume button in the JSON, so this token stays null.
        assertNull(page.resumeFeedbackToken)
        // Of the two continuation items, only the first is used.
        assertEquals("N1", page.nextShelfPage)
    }

    @Test
    fun liveChatPageCarriesMessagesTokenAndClampedDelay() {
        // One add action and one remove action: the message text is built by joining the runs ("hi
        // " + "there"), and the removed id goes into the excluded set.
        val json = """{"continuationContents":{"liveChatContinuation":{
            "continuations":[{"timedContinuationData":{"continuation":"T","timeoutMs":5000}}],
            "actions":[{"addChatItemAction":{"item":{"liveChatTextMessageRenderer":{"id":"m1","authorName":{"simpleText":"A"},"message":{"runs":[{"text":"hi "},{"text":"there"}]}}}}},
                       {"removeChatItemAction":{"targetItemId":"m0"}}]}}}"""
        val page = NodeUtils.readLiveChatResponse(StringReader(json))!!
        assertEquals("T", page.token)
        // The timeoutMs value of 5000 passes through unchanged.
        assertEquals(5000L, page.delayMs)
        assertEquals(listOf(LiveMessage("m1", "A", "hi there")), page.item.filters)
        assertEquals(setOf("m0"), page.item.excluded)
        // The enabled flag is false while a continuation exists; the empty continuation below
        // gives a null token and an enabled flag of true.
        assertFalse(page.item.enabled)

        val closed = NodeUtils.readLiveChatResponse(StringReader("""{"continuationContents":{"liveChatContinuation":{}}}"""))!!
        assertNull(closed.token)
        assertTrue(closed.item.enabled)
    }

    @Test
    fun playlistStateNeedsTheRequestedId() {
        val web = """{"header":{"playlistHeaderRenderer":{"playlistId":"PL1","isEditable":true}}}"""
        // The header gives OwnedSavedState(null, true) only when its playlistId matches the
        // requested id; asking for PL2 gives null.
        assertEquals(OwnedSavedState(null, true), NodeUtils.parsePlaylistResponse(StringReader(web), "PL1"))
        assertNull(NodeUtils.parsePlaylistResponse(StringReader(web), "PL2"))
    }

    @Test
    fun notificationsAreReadOnlyUnderAMenu() {
        // The same sections are used twice below: once under multiPageMenuRenderer, and once
        // directly under popup.
        val items = """"sections":[{"multiPageMenuNotificationSectionRenderer":{"items":[
            {"notificationRenderer":{"navigationEndpoint":{"watchEndpoint":{"videoId":"abcdefghijk"}},"shortMessage":{"simpleText":"New video"},"sentTimeText":{"simpleText":"1h"}}},
            {"continuationItemRenderer":{"continuationEndpoint":{"getNotificationMenuEndpoint":{"ctoken":"N"}}}}]}}]"""
        val page = NotificationParser.parse(StringReader("""{"actions":[{"openPopupAction":{"popup":{"multiPageMenuRenderer":{$items}}}}]}"""))!!
        assertEquals("N", page.continuation)
        // The video id comes from the notification's watchEndpoint, and the page continuation
        // comes from the ctoken of the continuation item.
        assertEquals(listOf("abcdefghijk"), page.items.map { it.videoId })
        assertEquals("1h", page.items[0].sentTime)
        // Without the multiPageMenuRenderer wrapper, the whole parse returns null.
        assertNull(NotificationParser.parse(StringReader("""{"actions":[{"openPopupAction":{"popup":{$items}}}]}""")))
    }

    @Test
    fun loungeFramesAreLengthPrefixed() {
        val frame = """[[1,["c","SID","",8]],[2,["S","G"]],[3,["setVideo",{"videoId":"abcdefghijk","currentTime":"12.3"}]]]"""
        // The prefix is the frame length as 8 zero-padded digits; the count of chars equals the
        // count of bytes because the frame is all ASCII.
        val source = Buffer().writeUtf8(frame.length.toString().padStart(8, '0') + frame)
        val events = LoungeParser.readEvents(source)!!
        assertEquals(listOf("c", "S", "setVideo"), events.map { it.name })
        val load = LoungeParser.parseSeekCommand(events[2].payload?.asJsonObject, "abcdefghijk")
        // currentTime "12.3" is in seconds and becomes 12.3 × 1000 = 12300 ms.
        assertEquals(12300L, load?.positionMs)
        // An empty source gives null rather than an empty list.
        assertNull(LoungeParser.readEvents(Buffer()))
    }
}
