/*
 * Covers ContinuationParser's two steps for a channel's external links. readCommandUrl pulls the
 * continuation token out of the description's onTap command. collectContinuationLinks then filters
 * each label and URL pair into ChannelLink entries, sharing a seen set across calls so a target is
 * added once. The first test walks the site's browse answer from the header to the about panel,
 * and the second feeds edge-case URLs directly.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.prilaria.tv.content.ChannelLink
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import java.io.StringReader
import java.net.URI

class ChannelLinksTest {
    @get:Rule val site = StandInSite()
    private val base = URI("https://www.youtube.com/")

    /**
     * Walks nested objects one key at a time; a missing key yields null, so the next step throws
     * and the test fails there.
     */
    private fun JsonObject.path(vararg keys: String): JsonObject = keys.fold(this) { node, key -> node.getAsJsonObject(key) }

    @Test
    fun channelDescriptionLeadsToTheAboutPanelAndItsLinks() {
        val page = JsonParser.parseString(site.innertube("browse", """{"browseId":"UCstandinTrains00000002x"}""")).asJsonObject
        val description = page.path("header", "pageHeaderRenderer", "content", "pageHeaderViewModel", "description", "descriptionPreviewViewModel")
        val tokens = ArrayList<String>()
        val onTap = description.path("rendererContext", "commandContext", "onTap").toString()
        // The onTap command is passed back in as JSON text, and each token found is handed to
        // tokens, where single() below requires exactly one.
        ContinuationParser.readCommandUrl(e4.a_2(StringReader(onTap)), tokens::add)
        val about = JsonParser.parseString(site.innertube("browse", """{"continuation":"${tokens.single()}"}""")).asJsonObject
        val links = ArrayList<ChannelLink>()
        val panel = about.getAsJsonArray("onResponseReceivedEndpoints")[0].asJsonObject.path("appendContinuationItemsAction")
            .getAsJsonArray("continuationItems")[0].asJsonObject.path("aboutChannelRenderer", "metadata", "aboutChannelViewModel")
        for (element in panel.getAsJsonArray("links")) {
            val link = element.asJsonObject.path("channelExternalLinkViewModel")
            // One seen set for the whole loop, so a second link to the same target would be
            // dropped.
            ContinuationParser.collectContinuationLinks(link.path("title")["content"].asString, link.path("link")["content"].asString, base, links, HashSet())
        }
        assertEquals(listOf(ChannelLink("Website", "https://example.org/trains")), links)
    }

    @Test
    fun onlySafeHttpsTargetsAreKeptOnceEach() {
        val links = ArrayList<ChannelLink>()
        val seen = HashSet<String>()
        for ((label, url) in listOf(
            "Shop" to "https://www.youtube.com/redirect?event=x&q=https%3A%2F%2Fshop.example%2Fa",
            "Again" to "https://shop.example/a",
            "Page" to "/@handle",
            "Plain" to "http://example.org",
            "User" to "https://me@example.org",
            "Loop" to "https://youtube.com/redirect?q=https%3A%2F%2Fm.youtube.com%2Fredirect%3Fq%3Dx",
            "Space" to "https://www.youtube.com/redirect?q=abc%20d",
            " " to "https://blank.example",
            "Long" to "https://long.example/" + "a".repeat(1010),
        )) ContinuationParser.collectContinuationLinks(label, url, base, links, seen)
        // Shop's redirect is unwrapped to its q target; Again points at that same target and is
        // dropped, so the first label wins; Page is resolved against the base; Plain is http, User
        // carries user info, Loop redirects to another redirect, Space's target is not a URL, the
        // blank label and the over-long URL are all rejected.
        assertEquals(listOf(ChannelLink("Shop", "https://shop.example/a"), ChannelLink("Page", "https://www.youtube.com/@handle")), links)
    }
}
