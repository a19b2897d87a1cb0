/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.models.impl

import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.youtubeapi.common.helpers.AppClient
import com.dortevo.youtubeapi.common.helpers.JsonHelper as J
import com.dortevo.youtubeapi.common.models.impl.mediagroup.BaseMediaGroup
import com.dortevo.youtubeapi.common.models.impl.mediaitem.BaseMediaItem
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Turns InnerTube answers (web and TV shapes) into cards and rows. */
object ItemParser {
    /** Renderers that hold one card. */
    val ITEM_KEYS = listOf(
        "videoRenderer", "compactVideoRenderer", "gridVideoRenderer", "playlistVideoRenderer", "reelItemRenderer",
        "tileRenderer", "channelRenderer", "gridChannelRenderer", "playlistRenderer", "gridPlaylistRenderer",
        "compactPlaylistRenderer", "compactRadioRenderer", "lockupViewModel",
    )

    /** Renderers that hold one row of cards. */
    val GROUP_KEYS = listOf(
        "shelfRenderer", "richShelfRenderer", "reelShelfRenderer", "gridRenderer", "playlistVideoListRenderer",
        "richGridRenderer", "secondaryResults", "horizontalListRenderer", "itemSectionRenderer",
    )

    /** The cards under [root] in document order. */
    @JvmStatic
    fun items(root: JsonElement?): List<MediaItem> {
        val out = ArrayList<MediaItem>()
        collectItems(root, out)
        return out
    }

    private fun collectItems(el: JsonElement?, out: MutableList<MediaItem>) {
        when {
            el == null -> {}
            el.isJsonObject -> for ((k, v) in el.asJsonObject.entrySet()) {
                if (k in ITEM_KEYS && v.isJsonObject) parseItem(k, v.asJsonObject)?.let(out::add) else collectItems(v, out)
            }
            el.isJsonArray -> for (v in el.asJsonArray) collectItems(v, out)
        }
    }

    /** The continuation token under [root]: next/reload continuation data or a continuation command. */
    @JvmStatic
    fun continuation(root: JsonElement?): String? =
        J.findFirst(root, "nextContinuationData")?.let { J.str(it, "continuation") }
            ?: J.findFirst(root, "continuationCommand")?.let { J.str(it, "token") }
            ?: J.findFirst(root, "reloadContinuationData")?.let { J.str(it, "continuation") }

    /** The rows of an answer; an answer with cards but no row gives one untitled row. */
    @JvmStatic
    fun groups(root: JsonElement?, endpoint: String, client: AppClient): List<MediaGroup> {
        val found = ArrayList<Pair<String, JsonObject>>()
        collectGroups(root, found)
        val groups = found.mapNotNull { (key, o) ->
            val items = items(o)
            val next = continuation(o)
            if (items.isEmpty() && next == null) return@mapNotNull null
            val title = J.text(o, "title") ?: J.text(o, "header", "shelfHeaderRenderer", "title")
                ?: J.findFirst(o, "headerRenderer")?.let { J.text(it, "title") }
            BaseMediaGroup(title ?: if (key == "secondaryResults") "Related" else null, items, next, endpoint, client)
        }
        if (groups.isNotEmpty()) return groups
        val items = items(root)
        return if (items.isEmpty()) emptyList() else listOf(BaseMediaGroup(null, items, continuation(root), endpoint, client))
    }

    private fun collectGroups(el: JsonElement?, out: MutableList<Pair<String, JsonObject>>) {
        when {
            el == null -> {}
            el.isJsonObject -> for ((k, v) in el.asJsonObject.entrySet()) {
                if (k in GROUP_KEYS && v.isJsonObject && hasItems(v)) out.add(k to v.asJsonObject) else collectGroups(v, out)
            }
            el.isJsonArray -> for (v in el.asJsonArray) collectGroups(v, out)
        }
    }

    private fun hasItems(el: JsonElement): Boolean = ITEM_KEYS.any { J.findFirst(el, it) != null }

    /** "1:02:03" or "12:34" in milliseconds; 0 when not a duration. */
    @JvmStatic
    fun durationMs(text: String?): Long {
        val parts = text?.trim()?.split(':')?.map { it.toLongOrNull() ?: return 0 } ?: return 0
        return parts.fold(0L) { acc, p -> acc * 60 + p } * 1000
    }

    @JvmStatic
    fun parseItem(key: String, o: JsonObject): MediaItem? = when (key) {
        "tileRenderer" -> tile(o)
        "lockupViewModel" -> lockup(o)
        "channelRenderer", "gridChannelRenderer" -> BaseMediaItem(
            MediaItem.TYPE_CHANNEL, channelId = J.str(o, "channelId"), title = J.text(o, "title"),
            secondTitle = J.text(o, "subscriberCountText") ?: J.text(o, "videoCountText"),
            cardImageUrl = J.thumbnail(o, "thumbnail"),
            clickTrackingParams = J.str(o, "navigationEndpoint", "clickTrackingParams"),
        )
        "playlistRenderer", "gridPlaylistRenderer", "compactPlaylistRenderer", "compactRadioRenderer" -> BaseMediaItem(
            MediaItem.TYPE_PLAYLIST, playlistId = J.str(o, "playlistId"), title = J.text(o, "title"),
            author = J.text(o, "shortBylineText") ?: J.text(o, "longBylineText"),
            channelId = J.findFirst(o["shortBylineText"], "browseEndpoint")?.let { J.str(it, "browseId") },
            cardImageUrl = J.thumbnail(o, "thumbnail") ?: J.thumbnail(o, "thumbnails", 0),
            badgeText = J.text(o, "videoCountText") ?: J.str(o, "videoCount"),
            clickTrackingParams = J.str(o, "navigationEndpoint", "clickTrackingParams"),
        )
        else -> video(key, o)
    }

    private fun video(key: String, o: JsonObject): MediaItem? {
        val videoId = J.str(o, "videoId") ?: return null
        val byline = o["ownerText"] ?: o["shortBylineText"] ?: o["longBylineText"]
        val overlayTime = J.findFirst(o["thumbnailOverlays"], "thumbnailOverlayTimeStatusRenderer")
        val live = J.str(overlayTime, "style") == "LIVE" ||
            J.findAll(o["badges"], "metadataBadgeRenderer").any { J.str(it, "style")?.contains("LIVE") == true }
        val lengthText = J.text(o, "lengthText") ?: J.text(overlayTime, "text")
        val menuFeedback = feedbackTokens(o)
        return BaseMediaItem(
            MediaItem.TYPE_VIDEO, videoId = videoId,
            channelId = J.findFirst(byline, "browseEndpoint")?.let { J.str(it, "browseId") },
            playlistId = J.str(o, "navigationEndpoint", "watchEndpoint", "playlistId"),
            title = J.text(o, "title") ?: J.text(o, "headline"),
            author = J.text(byline),
            secondTitle = listOfNotNull(J.text(byline), J.text(o, "shortViewCountText") ?: J.text(o, "viewCountText"))
                .joinToString(" • ").ifEmpty { null },
            cardImageUrl = J.thumbnail(o, "thumbnail"),
            badgeText = lengthText,
            live = live,
            shorts = key == "reelItemRenderer" || J.str(overlayTime, "style") == "SHORTS",
            durationMs = if (live) 0 else durationMs(lengthText),
            percentWatched = J.findFirst(o["thumbnailOverlays"], "thumbnailOverlayResumePlaybackRenderer")
                ?.let { J.at(it, "percentDurationWatched")?.asInt } ?: 0,
            productionDate = J.text(o, "publishedTimeText"),
            clickTrackingParams = J.str(o, "navigationEndpoint", "clickTrackingParams") ?: J.str(o, "trackingParams"),
            feedbackToken = menuFeedback.getOrNull(0),
            feedbackToken2 = menuFeedback.getOrNull(1),
            feedbackEndpoint = panel(o),
            viewsText = J.text(o, "viewCountText") ?: J.text(o, "shortViewCountText"),
        )
    }

    /** The feedback tokens of a card's menu ("not interested", "don't recommend the channel"). */
    private fun feedbackTokens(o: JsonObject): List<String> =
        J.findAll(o["menu"] ?: o["onLongPressCommand"], "feedbackEndpoint").mapNotNull { J.str(it, "feedbackToken") }

    /** The panel a card's menu opens ("tell us why"). */
    private fun panel(o: JsonObject): MediaItem.FeedbackEndpoint? =
        J.findFirst(o["menu"] ?: o["onLongPressCommand"], "getPanelEndpoint")
            ?.let { BaseMediaItem.Feedback(J.str(it, "panelId"), J.str(it, "params")) }

    /** The TV client's card. */
    private fun tile(o: JsonObject): MediaItem? {
        val meta = J.obj(o, "metadata", "tileMetadataRenderer")
        val lines = J.arr(meta, "lines")?.map { line ->
            J.arr(line, "lineRenderer", "items")?.joinToString("") { J.text(it, "lineItemRenderer", "text").orEmpty() }.orEmpty()
        }.orEmpty()
        val header = J.obj(o, "header", "tileHeaderRenderer")
        val overlayTime = J.findFirst(header, "thumbnailOverlayTimeStatusRenderer")
        val live = J.str(overlayTime, "style") == "LIVE"
        val lengthText = J.text(overlayTime, "text")
        val select = o["onSelectCommand"]
        val type = when (J.str(o, "contentType")) {
            "TILE_CONTENT_TYPE_CHANNEL" -> MediaItem.TYPE_CHANNEL
            "TILE_CONTENT_TYPE_PLAYLIST" -> MediaItem.TYPE_PLAYLIST
            else -> MediaItem.TYPE_VIDEO
        }
        val id = J.str(o, "contentId")
        val browseId = J.findFirst(select, "browseEndpoint")?.let { J.str(it, "browseId") }
        return BaseMediaItem(
            type,
            videoId = if (type == MediaItem.TYPE_VIDEO) id ?: J.findFirst(select, "watchEndpoint")?.let { J.str(it, "videoId") } else null,
            channelId = if (type == MediaItem.TYPE_CHANNEL) id ?: browseId else null,
            playlistId = if (type == MediaItem.TYPE_PLAYLIST) id ?: browseId?.removePrefix("VL")
                else J.findFirst(select, "watchEndpoint")?.let { J.str(it, "playlistId") },
            title = J.text(meta, "title"),
            author = lines.getOrNull(0)?.substringBefore(" • ")?.ifEmpty { null },
            secondTitle = lines.joinToString(" • ").ifEmpty { null },
            cardImageUrl = J.thumbnail(header, "thumbnail"),
            badgeText = lengthText,
            live = live,
            shorts = J.str(o, "style")?.contains("SHORTS") == true,
            durationMs = if (live) 0 else durationMs(lengthText),
            percentWatched = J.findFirst(header, "thumbnailOverlayResumePlaybackRenderer")
                ?.let { J.at(it, "percentDurationWatched")?.asInt } ?: 0,
            productionDate = lines.getOrNull(1)?.split(" • ")?.lastOrNull(),
            clickTrackingParams = J.str(o, "trackingParams"),
            feedbackToken = feedbackTokens(o).getOrNull(0),
            feedbackToken2 = feedbackTokens(o).getOrNull(1),
            feedbackEndpoint = panel(o),
            viewsText = lines.getOrNull(1)?.split(" • ")?.firstOrNull(),
        )
    }

    /** The newer card shape of the web client. */
    private fun lockup(o: JsonObject): MediaItem? {
        val id = J.str(o, "contentId") ?: return null
        val meta = J.obj(o, "metadata", "lockupMetadataViewModel")
        val rows = J.findAll(meta, "metadataRowViewModel").map { row ->
            J.arr(row, "metadataParts")?.joinToString(" • ") { J.text(it, "text").orEmpty() }.orEmpty()
        }
        val type = when (J.str(o, "contentType")) {
            "LOCKUP_CONTENT_TYPE_PLAYLIST", "LOCKUP_CONTENT_TYPE_PODCAST" -> MediaItem.TYPE_PLAYLIST
            "LOCKUP_CONTENT_TYPE_CHANNEL" -> MediaItem.TYPE_CHANNEL
            else -> MediaItem.TYPE_VIDEO
        }
        val badge = J.findFirst(o["contentImage"], "thumbnailBadgeViewModel")?.let { J.str(it, "text") }
        return BaseMediaItem(
            type,
            videoId = id.takeIf { type == MediaItem.TYPE_VIDEO },
            playlistId = id.takeIf { type == MediaItem.TYPE_PLAYLIST },
            channelId = if (type == MediaItem.TYPE_CHANNEL) id else J.findFirst(meta, "browseEndpoint")?.let { J.str(it, "browseId") },
            title = J.text(meta, "title"),
            author = rows.getOrNull(0)?.ifEmpty { null },
            secondTitle = rows.joinToString(" • ").ifEmpty { null },
            cardImageUrl = J.findFirst(o["contentImage"], "image")?.let { J.thumbnail(it) },
            badgeText = badge,
            durationMs = durationMs(badge),
            productionDate = rows.getOrNull(1)?.split(" • ")?.lastOrNull(),
            viewsText = rows.getOrNull(1)?.split(" • ")?.firstOrNull(),
        )
    }
}
