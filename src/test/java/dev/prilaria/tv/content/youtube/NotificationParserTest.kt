/*
 * Checks NotificationParser.parse, which reads a notification menu into a NotificationPage of
 * items and a continuation token. Each item holds a video id, a message, a sent time, a short flag
 * and its interaction requests. The first test subscribes to six channels before reading the menu,
 * then follows its token to the next page. The other tests pin how entries merge per video and
 * when no page comes back.
 */
package dev.prilaria.tv.content.youtube

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import java.io.StringReader

class NotificationParserTest {
    @get:Rule val site = StandInSite()

    private fun parse(json: String) = NotificationParser.parse(StringReader(json))

    @Test
    fun menuOfTheSiteGivesItsUploadsAndTheNextPageToken() {
        // Subscribing to all six channels fills the menu with enough entries for a first page and
        // a next one.
        for (channel in listOf("Cooking0000001", "Trains00000002", "News0000000003", "Sports00000004", "Games000000005", "Podcast0000006")) {
            site.innertube("subscription/subscribe", """{"channelIds":["UCstandin${channel}x"]}""")
        }
        val first = parse(site.innertube("notification/get_notification_menu", "{}"))!!
        val item = first.items[0]
        assertEquals(10, first.items.size)
        assertEquals("stvlive0001", item.videoId)
        assertEquals("Morning Ledger uploaded: Live: Harbour cam, all day", item.message)
        assertEquals("today", item.sentTime)
        assertEquals(false, item.isShort)
        assertEquals(1, item.interactions.size)

        // The next page comes as an appendContinuationItemsAction and holds other videos.
        val next = parse(site.innertube("notification/get_notification_menu", """{"ctoken":"${first.continuation}"}"""))!!
        // The continuation page shares no video id with the first page.
        assertEquals(emptySet<String>(), next.items.map { it.videoId }.toSet() intersect first.items.map { it.videoId }.toSet())
    }

    @Test
    fun entriesOfOneVideoMergeAndInvalidOnesAreDropped() {
        fun entry(endpoint: String, id: String, message: String, interaction: String) =
            """{"notificationRenderer":{"navigationEndpoint":{"$endpoint":{"videoId":"$id"}},
               "shortMessage":{"runs":[{"text":"$message"},{"text":""}]},"sentTimeText":{"simpleText":"  "},
               "contextualMenu":{"menuRenderer":{"items":[{"menuServiceItemRenderer":{"serviceEndpoint":
               {"recordNotificationInteractionsEndpoint":{"serializedInteractionsRequest":"$interaction"}}}}]}}}}"""
        val json = """{"multiPageMenuRenderer":{"sections":[{"items":[
            ${entry("reelWatchEndpoint", "aaaaaaaaaaa", " First ", "i1")},
            ${entry("watchEndpoint", "aaaaaaaaaaa", "Second", "i2")},
            ${entry("watchEndpoint", "aaaaaaaaaaa", "Third", "i1")},
            ${entry("watchEndpoint", "bad id", "Bad", "i3")},
            ${entry("watchEndpoint", "bbbbbbbbbbb", " ", "i4")},
            {"continuationItemRenderer":{"continuationEndpoint":{"getNotificationMenuEndpoint":{"ctoken":" "}}}},
            {"continuationItemRenderer":{"continuationEndpoint":{"getNotificationMenuEndpoint":{"ctoken":"next"}}}}]}]}}"""
        // The three aaaaaaaaaaa entries merge into one item. The message comes from the first
        // entry, trimmed to First, and its reelWatchEndpoint marks the item a short. The blank
        // sent time becomes null, and interactions i1 and i2 are kept once each, in order. The bad
        // id is dropped, bbbbbbbbbbb is dropped for its blank message, and the blank ctoken gives
        // way to next.
        assertEquals(
            NotificationPage(listOf(NotificationItem("aaaaaaaaaaa", "First", null, true, listOf("i1", "i2"))), "next"),
            parse(json),
        )
    }

    @Test
    fun withoutAMenuRootOrValidJsonThereIsNoPage() {
        // A response without a multiPageMenuRenderer gives null.
        assertNull(parse("""{"actions":[{"items":[]}]}"""))
        // Cut-off JSON gives null instead of throwing.
        assertNull(parse("""{"multiPageMenuRenderer":"""))
        // An unlisted container hides what is under it, but the menu still counts.
        assertEquals(NotificationPage(emptyList(), null),
            parse("""{"multiPageMenuRenderer":{"other":{"items":[{"notificationRenderer":{}}]}}}"""))
    }
}
