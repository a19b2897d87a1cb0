/*
 * Reads the video cards of a browse or next answer in one walk: each videoRenderer and each video
 * lockupViewModel becomes a Video, kept with the title the card shows, and the first non-blank
 * continuation token is kept for the next page.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import dev.prilaria.tv.content.Comment
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.Video
import java.io.Reader
import java.io.StringReader

/** One card: its video and the title it shows (null when the card has none). */
class BrowseItem(val video: Video, val title: String?)

/**
 * Holds no state between calls, so each read starts from an empty card list and no token.
 */
object BrowseItemParser {
    /** The cards of the answer in walk order, or null when it holds none. */
    fun parse(reader: Reader): List<BrowseItem>? = read(reader).first.takeIf { it.isNotEmpty() }

    /**
     * Returns the cards even when empty, so the caller still gets the token; parse is the form
     * that turns an empty list into null.
     */
    fun read(reader: Reader): Pair<List<BrowseItem>, String?> {
        val items = ArrayList<BrowseItem>()
        var continuation: String? = null
        e4.a_2(reader).use { json ->
            YouTubeResponseParser.walkRenderers(json, 0) { name, node ->
                itemOf(name, node)?.let(items::add)
                // Only the first non-blank token is kept: a renderer whose token is blank leaves
                // continuation null, so a later renderer can still set it.
                if (continuation == null && name == "continuationItemRenderer") {
                    continuation = node.objectAt("continuationEndpoint")?.objectAt("continuationCommand")
                        ?.stringAt("token")?.takeUnless { it.isBlank() }
                }
            }
        }
        return items to continuation
    }

    /**
     * A card with a missing or blank id gives null, and read skips it.
     */
    private fun itemOf(name: String, node: JsonObject): BrowseItem? = when (name) {
        "videoRenderer" -> node.stringAt("videoId")?.takeIf { it.isNotBlank() }?.let { id ->
            val byline = node.objectAt("ownerText") ?: node.objectAt("longBylineText") ?: node.objectAt("shortBylineText")
            // The byline is the first of the three objects present, even if it has no runs; then
            // the channel id is empty, not taken from a later byline.
            val channelId = byline?.arrayAt("runs")?.firstOrNull()?.asObject()?.objectAt("navigationEndpoint")
                ?.objectAt("browseEndpoint")?.stringAt("browseId")
            // The title stays nullable for BrowseItem but becomes empty inside Video.
            val title = text(node.objectAt("title"))
            // The length text goes through seconds, so "4:05" becomes 4*60+5 = 245, and text such
            // as "LIVE" gives a null duration.
            BrowseItem(
                Video(id, title.orEmpty(), text(byline).orEmpty(), channelId.orEmpty(), seconds(text(node.objectAt("lengthText")))),
                title,
            )
        }
        "lockupViewModel" -> node.stringAt("contentId")?.takeIf {
            // Lockups of any other content type are dropped even when they carry an id.
            it.isNotBlank() && node.stringAt("contentType") == "LOCKUP_CONTENT_TYPE_VIDEO"
        }?.let { id ->
            val meta = node.objectAt("metadata")?.objectAt("lockupMetadataViewModel")
            val title = meta?.objectAt("title")?.stringAt("content")
            val channel = meta?.objectAt("metadata")?.objectAt("contentMetadataViewModel")?.arrayAt("metadataRows")
                ?.firstOrNull()?.asObject()?.arrayAt("metadataParts")?.firstOrNull()?.asObject()
                ?.objectAt("text")?.stringAt("content")
            // Lockup cards carry no channel id and no duration.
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

/**
 * A comments or replies page of a next answer: each comment view model, read by
 * YoutubeJsonHelper.parseComment, takes its texts from the entity its comment key names, and the
 * page's continuation item gives the next page's token.
 */
object FeedPageParser {
    fun parse(reader: Reader): ItemPage {
        val root = JsonParser.parseReader(reader).asJsonObject
        // Maps each mutation's entityKey to its payload; a later mutation with the same key
        // replaces the earlier one.
        val entities = HashMap<String, JsonObject>()
        root.objectAt("frameworkUpdates")?.objectAt("entityBatchUpdate")?.arrayAt("mutations")?.forEach { m ->
            val key = m.asObject()?.stringAt("entityKey") ?: return@forEach
            m.asObject()?.objectAt("payload")?.let { entities[key] = it }
        }
        val comments = ArrayList<Comment>()
        var token: String? = null
        // Both arrays are read, endpoints first, so the page token comes from the first
        // continuation found across them.
        val actions = (root.arrayAt("onResponseReceivedEndpoints") ?: JsonArray()) + (root.arrayAt("onResponseReceivedActions") ?: JsonArray())
        // Each action's command is taken from its values whatever the command is named, so any
        // command holding continuationItems is read.
        for (command in actions.flatMap { it.asObject()?.entrySet().orEmpty().map { entry -> entry.value } }) {
            for (item in (command.asObject()?.arrayAt("continuationItems") ?: JsonArray()).mapNotNull { it.asObject() }) {
                val thread = item.objectAt("commentThreadRenderer")
                // A thread wraps the view model, and the model may be nested once more under the
                // same name; both shapes are unwrapped to the inner object.
                val model = (thread ?: item).objectAt("commentViewModel")?.let { it.objectAt("commentViewModel") ?: it }
                // The replies token is the first reply continuation with a non-blank token.
                val replies = thread?.objectAt("replies")?.objectAt("commentRepliesRenderer")?.arrayAt("contents")
                    ?.firstNotNullOfOrNull { continuation(it.asObject()?.objectAt("continuationItemRenderer")) }
                model?.let { comment(it, entities, replies) }?.let(comments::add)
                // Top-level continuation items give the next page's token; a null token means
                // there is no further page.
                if (token == null) token = continuation(item.objectAt("continuationItemRenderer"))
            }
        }
        return ItemPage(comments, token)
    }

    private fun continuation(renderer: JsonObject?): String? = renderer?.objectAt("continuationEndpoint")
        ?.objectAt("continuationCommand")?.stringAt("token")?.takeUnless { it.isBlank() }

    private fun comment(model: JsonObject, entities: Map<String, JsonObject>, replies: String?): Comment? {
        val summary = VideoSummary()
        // The model is written back to text because parseComment reads from a JsonReader; it fills
        // the keys and id used below.
        YoutubeJsonHelper.parseComment(JsonReader(StringReader(model.toString())), summary)
        // A comment whose entity is missing from the mutations is dropped, not shown with empty
        // text.
        val entity = entities[summary.commentKey]?.objectAt("commentEntityPayload") ?: return null
        val properties = entity.objectAt("properties")
        val author = entity.objectAt("author")
        val toolbar = entity.objectAt("toolbar")
        // A blank reply count counts as none, and the same value fills both reply-count arguments.
        val replyCount = toolbar?.stringAt("replyCount")?.takeUnless { it.isBlank() }
        // The heart state lives in a separate toolbar-state entity, found by its own key.
        val heart = entities[summary.toolbarStateKey]?.objectAt("engagementToolbarStateEntityPayload")?.stringAt("heartState")
        // A comment without an id is dropped as well.
        return Comment(
            summary.commentId ?: return null, author?.stringAt("displayName").orEmpty(), author?.stringAt("avatarThumbnailUrl"),
            author?.get("isCreator")?.takeIf { it.isJsonPrimitive }?.asBoolean == true,
            properties?.objectAt("content")?.stringAt("content").orEmpty(), emptyList(), null, properties?.stringAt("publishedTime"),
            toolbar?.stringAt("likeCountNotliked")?.takeUnless { it.isBlank() }, replyCount, replyCount,
            summary.pinned, heart == "TOOLBAR_HEART_STATE_HEARTED", replies,
        )
    }
}
