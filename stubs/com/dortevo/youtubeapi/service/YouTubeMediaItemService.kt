/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.service

import com.dortevo.mediaserviceinterfaces.MediaItemService
import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import com.dortevo.mediaserviceinterfaces.data.MediaItemMetadata
import com.dortevo.youtubeapi.common.helpers.AppClient
import com.dortevo.youtubeapi.common.helpers.InnerTubeClient
import com.dortevo.youtubeapi.common.helpers.JsonHelper as J
import com.dortevo.youtubeapi.common.models.impl.ItemParser
import com.dortevo.youtubeapi.common.models.impl.mediagroup.BaseMediaGroup
import com.dortevo.youtubeapi.service.data.YouTubeMediaItemFormatInfo
import com.dortevo.youtubeapi.videoinfo.V2.VideoInfoService
import com.google.gson.JsonObject
import io.reactivex.Observable
import java.io.IOException

/** The watch page (next) and the player answer of a video. */
class YouTubeMediaItemService : MediaItemService {
    override fun getMetadata(videoId: String): MediaItemMetadata? {
        val next = InnerTubeClient.post("next", AppClient.WEB, "\"videoId\":" + InnerTubeClient.quote(videoId)) ?: return null
        val player = VideoInfoService.instance().getVideoInfo(AppClient.TV, videoId, null)
        return Metadata(next, player?.json)
    }

    override fun getMetadataObserve(videoId: String): Observable<MediaItemMetadata> =
        Observable.fromCallable { getMetadata(videoId) ?: throw IOException("no metadata for $videoId") }

    override fun getFormatInfo(videoId: String, clickTrackingParams: String?): MediaItemFormatInfo? =
        YouTubeMediaItemFormatInfo.from(VideoInfoService.instance().getVideoInfo(AppClient.TV, videoId, clickTrackingParams))

    /** A watch page read from the next and player answers. */
    class Metadata(next: JsonObject, player: JsonObject?) : MediaItemMetadata {
        private val primary = J.findFirst(next, "videoPrimaryInfoRenderer")
        private val secondary = J.findFirst(next, "videoSecondaryInfoRenderer")
        private val owner = J.findFirst(secondary, "videoOwnerRenderer")
        private val details = J.obj(player, "videoDetails")
        private val title = J.text(primary, "title") ?: J.str(details, "title")
        private val author = J.text(owner, "title") ?: J.str(details, "author")
        private val authorImage = J.thumbnail(owner, "thumbnail")
        private val channelId = J.findFirst(owner?.get("title"), "browseEndpoint")?.let { J.str(it, "browseId") }
            ?: J.str(details, "channelId")
        private val description = J.text(secondary, "attributedDescription") ?: J.text(secondary, "description")
            ?: J.str(details, "shortDescription")
        private val published = J.text(primary, "dateText")
        private val views = J.findFirst(primary, "videoViewCountRenderer")?.let { J.text(it, "viewCount") }
            ?: J.str(details, "viewCount")
        private val live = J.bool(details, "isLive") || J.findFirst(primary, "videoViewCountRenderer")?.let { J.bool(it, "isLive") } == true
        private val likes = J.findFirst(J.findFirst(next, "likeButtonViewModel"), "buttonViewModel")?.let { J.str(it, "title") }
            ?: J.findAll(primary, "toggleButtonRenderer").firstOrNull { J.str(it, "defaultIcon", "iconType") == "LIKE" }
                ?.let { J.text(it, "defaultText") }
        private val likeStatus = when (J.findString(next, "likeStatus")) {
            "LIKE" -> MediaItemMetadata.LIKE_STATUS_LIKE
            "DISLIKE" -> MediaItemMetadata.LIKE_STATUS_DISLIKE
            else -> MediaItemMetadata.LIKE_STATUS_INDIFFERENT
        }
        private val chapters: List<MediaItemMetadata.Chapter> = J.findAll(next, "chapterRenderer").map { c ->
            Chapter(J.text(c, "title"), J.at(c, "timeRangeStartMillis")?.asLong ?: 0L)
        }
        private val suggestions: List<MediaGroup> =
            J.findFirst(next, "secondaryResults")?.let { ItemParser.groups(it, "next", AppClient.WEB) }.orEmpty()
        private val comments = J.findAll(next, "itemSectionRenderer")
            .firstOrNull { J.str(it, "sectionIdentifier")?.contains("comment") == true }?.let { ItemParser.continuation(it) }
        private val liveChat = J.findFirst(next, "liveChatRenderer")?.let { ItemParser.continuation(it) }
        private val durationMs = (J.str(details, "lengthSeconds")?.toLongOrNull() ?: 0L) * 1000

        override fun getTitle() = title
        override fun getAuthor() = author
        override fun getAuthorImageUrl() = authorImage
        override fun getChannelId() = channelId
        override fun getDescription() = description
        override fun getPublishedDate() = published
        override fun getViewCount() = views
        override fun getLikeCount() = likes
        override fun getLikeStatus() = likeStatus
        override fun isLive() = live
        override fun getDurationMs() = durationMs
        override fun getChapters() = chapters
        override fun getSuggestions() = suggestions
        override fun getCommentsKey() = comments
        override fun getLiveChatKey() = liveChat
    }

    class Chapter(private val title: String?, private val startTimeMs: Long) : MediaItemMetadata.Chapter {
        override fun getTitle() = title
        override fun getStartTimeMs() = startTimeMs
    }

    companion object {
        /** The related videos of [videoId] as one row. */
        @JvmStatic
        fun related(videoId: String): MediaGroup? {
            val next = InnerTubeClient.post("next", AppClient.WEB, "\"videoId\":" + InnerTubeClient.quote(videoId)) ?: return null
            val results = J.findFirst(next, "secondaryResults") ?: return null
            return BaseMediaGroup("Related", ItemParser.items(results), ItemParser.continuation(results), "next", AppClient.WEB)
        }
    }
}
