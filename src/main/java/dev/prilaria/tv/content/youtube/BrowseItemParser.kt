/*
 * Reads the video cards of a browse or next answer in one walk: each videoRenderer and each video
 * lockupViewModel becomes a Video, kept with the title the card shows, and the first non-blank
 * continuation token is kept for the next page.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.JsonObject
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.Video
import java.io.Reader

/** One card: its video and the title it shows (null when the card has none). */
class BrowseItem(val video: Video, val title: String?)

object BrowseItemParser {
    /** The cards of the answer in walk order, or null when it holds none. */
    fun parse(reader: Reader): List<BrowseItem>? = read(reader).first.takeIf { it.isNotEmpty() }

    fun read(reader: Reader): Pair<List<BrowseItem>, String?> {
        val items = ArrayList<BrowseItem>()
        var continuation: String? = null
        e4.a_2(reader).use { json ->
            YouTubeResponseParser.walkRenderers(json, 0) { name, node ->
                itemOf(name, node)?.let(items::add)
                if (continuation == null && name == "continuationItemRenderer") {
                    continuation = node.objectAt("continuationEndpoint")?.objectAt("continuationCommand")
                        ?.stringAt("token")?.takeUnless { it.isBlank() }
                }
            }
        }
        return items to continuation
    }

    private fun itemOf(name: String, node: JsonObject): BrowseItem? = when (name) {
        "videoRenderer" -> node.stringAt("videoId")?.takeIf { it.isNotBlank() }?.let { id ->
            val byline = node.objectAt("ownerText") ?: node.objectAt("longBylineText") ?: node.objectAt("shortBylineText")
            val channelId = byline?.arrayAt("runs")?.firstOrNull()?.asObject()?.objectAt("navigationEndpoint")
                ?.objectAt("browseEndpoint")?.stringAt("browseId")
            val title = text(node.objectAt("title"))
            BrowseItem(
                Video(id, title.orEmpty(), text(byline).orEmpty(), channelId.orEmpty(), seconds(text(node.objectAt("lengthText")))),
                title,
            )
        }
        "lockupViewModel" -> node.stringAt("contentId")?.takeIf {
            it.isNotBlank() && node.stringAt("contentType") == "LOCKUP_CONTENT_TYPE_VIDEO"
        }?.let { id ->
            val meta = node.objectAt("metadata")?.objectAt("lockupMetadataViewModel")
            val title = meta?.objectAt("title")?.stringAt("content")
            val channel = meta?.objectAt("metadata")?.objectAt("contentMetadataViewModel")?.arrayAt("metadataRows")
                ?.firstOrNull()?.asObject()?.arrayAt("metadataParts")?.firstOrNull()?.asObject()
                ?.objectAt("text")?.stringAt("content")
            BrowseItem(Video(id, title.orEmpty(), channel.orEmpty(), "", null), title)
        }
        else -> null
    }

    /** simpleText, or the joined runs. */
    private fun text(node: JsonObject?): String? = node?.stringAt("simpleText")
        ?: node?.arrayAt("runs")?.mapNotNull { it.asObject()?.stringAt("text") }?.joinToString("")?.takeIf { it.isNotEmpty() }

    /** "1:02:03" as 3723 seconds; null when it is not a duration. */
    private fun seconds(text: String?): Int? = text?.split(':')?.map { it.trim().toIntOrNull() ?: return null }
        ?.fold(0) { total, part -> total * 60 + part }
}

/** A next-page answer as a page of videos and its continuation. */
object FeedPageParser {
    fun parse(reader: Reader): ItemPage = BrowseItemParser.read(reader).let { (items, token) -> ItemPage(items.map { it.video }, token) }
}
