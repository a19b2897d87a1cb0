/*
 * Runs one YouTube content request, chosen by an integer mode, when the task is invoked, and
 * returns Unit, an Observable, a list of content sections, a ChannelAbout or a FeedPage depending
 * on that mode. Every mode reads its providers, API holders, pager and request helper from the
 * owning repository. Modes 0 and 2 only check that the current account value equals the argument.
 * Modes 1, 3 and 4 resolve a playlist, channel shelves or channel details. Any other mode treats
 * the argument as a continuation token.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.youtubeapi.app.potokennp2.misc.b_2
import com.dortevo.youtubeapi.browse.v2.BrowseApiHelper
import com.dortevo.youtubeapi.browse.v2.gen.getShelves
import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import com.dortevo.youtubeapi.common.models.gen.getBrowseId
import com.dortevo.youtubeapi.common.models.impl.mediagroup.MediaGroupOptions
import com.dortevo.youtubeapi.common.models.impl.mediagroup.ShelfSectionMediaGroup
import com.dortevo.youtubeapi.service.YouTubeSignInService
import com.dortevo.youtubeapi.utils.UtilsService
import dev.prilaria.tv.R
import dev.prilaria.tv.content.ChannelAbout
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.FeedPage
import dev.prilaria.tv.content.RemoteContent
import dev.prilaria.tv.content.ResolvedContent
import io.reactivex.Observable
import org.json.JSONObject

/**
 * Deferred content lookup; [mode] selects which request runs for [argument].
 */
class ContentTask(val owner: MediaItemRepository,
                  val key: String?,
                  val mode: Int) : () -> Any {
    /** The playlist, channel or continuation the other modes need; a missing one is unavailable. */
    val argument: String get() = key ?: throw ContentException(ErrorKind.UNAVAILABLE)

    /**
     * Takes the same values with the first two parameters in the other order and delegates to the
     * primary constructor.
     */
    constructor(argument: String, owner: MediaItemRepository, mode: Int) : this(owner, argument, mode)

    override fun invoke(): Any {
        when (mode) {
            0 -> {
                // Throws UNAVAILABLE unless authProvider returns exactly the argument; mode 2
                // performs the same check.
                if (owner.tokenProvider.authProvider() != key) throw ContentException(ErrorKind.UNAVAILABLE)
                return Unit
            }
            1 -> {
                val item = owner.tokenProvider.mediaItems[argument]
                val playlistId = item?.let { YouTubeResponseParser.playlistBrowseId(it) }
                // Uses the cached item's playlist id when there is one. Otherwise one leading "VL"
                // is stripped and put back only for "PL" ids with no reloadPageKey, so both
                // "PLabc" and "VLPLabc" become "VLPLabc".
                val browseId = if (playlistId == null) {
                    val candidate = argument.removePrefix("VL")
                    if (candidate.startsWith("PL") && item?.reloadPageKey == null) "VL$candidate" else null
                } else playlistId
                val group = browseId?.let { owner.browseApiHolder.loadChannel(it) }
                // Throws when a playlist id existed but loadChannel returned null; the
                // content-service fallback runs only for a cached item without a playlist id.
                return when {
                    group != null -> Observable.just(listOf(group))
                    playlistId == null && item != null -> owner.contentService().getGroupObserve(item)
                        .map(YoutubeMappingFunction(9))
                    else -> throw ContentException(ErrorKind.UNAVAILABLE)
                }
            }
            2 -> {
                if (owner.tokenProvider.authProvider() != key) throw ContentException(ErrorKind.UNAVAILABLE)
                return Unit
            }
            3 -> {
                val browseApiHolder = owner.playlistApiHolder
                val mappers = owner.tokenProvider
                val pager = owner.pagerFactory
                val groups = browseChannelHistory(argument, browseApiHolder)
                // Shelves with a blank or missing title are dropped. A shelf becomes RemoteContent
                // if it yields videos, otherwise ResolvedContent if it yields playlists, otherwise
                // it is dropped.
                val items = groups.mapNotNull { group ->
                    val name = group.title?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                    val video = pager.buildGroupResult(listOf(group), mappers::video)
                    if (video.items.isNotEmpty()) RemoteContent(name, video) else {
                        val playlist = pager.buildGroupResult(listOf(group), mappers::playlistOf)
                        if (playlist.items.isNotEmpty()) ResolvedContent(name, playlist) else null
                    }
                }
                // When no shelf produced anything, blocks on the first emission of the channel
                // observable and labels it with the channel_videos string.
                if (items.isEmpty()) {
                    val channel = owner.contentService().getChannelObserve(argument).blockingFirst()
                    val label = owner.context.getString(R.string.channel_videos)
                    val channelResult = pager.buildGroupResult(channel, mappers::video)
                    return listOf(RemoteContent(label, channelResult))
                }
                return items
            }
            4 -> {
                // The canonical id must both exist and match channelIdPattern before any request
                // is sent.
                val channelId = UtilsService.canonicalChannelId(argument)
                    ?.takeIf { MediaItemRepository.channelIdPattern.matches(it) }
                    ?: throw ContentException(ErrorKind.UNAVAILABLE)
                // JSONObject.quote escapes the id, so the fragment stays valid JSON inside the TV
                // query.
                val query = PostDataHelper.createQueryTV("${"\"" + "browseId" + "\":"}${JSONObject.quote(channelId)}")!!
                val first = owner.postJsonRequest("https://www.youtube.com/youtubei/v1/browse",
                    query,
                    false,
                    b_2(channelId, 8)) as SectionHeader
                // The parser's recognized flag being false means the response was not a usable
                // channel page.
                if (!first.recognized) throw ContentException(ErrorKind.UNAVAILABLE)
                // The second request is sent only for a non-blank continuation, and a null parse
                // of it throws instead of falling back.
                val continuation = first.continuation?.takeUnless { it.isBlank() }
                    ?.let {
                        owner.postJsonRequest("https://www.youtube.com/youtubei/v1/browse",
                            PostDataHelper.createQueryTV("${"\"" + "continuation" + "\":"}${JSONObject.quote(it)}")!!,
                            false,
                            b_2(channelId, 9)) as ChannelAbout?
                            ?: throw ContentException(ErrorKind.UNAVAILABLE)
                    }
                // The continuation's description wins. Links are de-duplicated by url only when
                // both lists are merged, and continuation links come first, so they are kept over
                // duplicates.
                val description = continuation?.description ?: first.info.description
                val links = if (continuation == null) first.info.links else (continuation.links + first.info.links)
                    .distinctBy { it.url }
                return ChannelAbout(description, links, "https://www.youtube.com/channel/$channelId")
            }
        }
        // Every mode outside 0 to 4 reaches this line and fetches a continuation page.
        return continuationItems(argument)
    }

    /**
     * Posts a web-client continuation query to the next endpoint and casts whatever
     * FeedPageParser.parse returns to FeedPage.
     */
    private fun continuationItems(token: String): FeedPage {
        val query = PostDataHelper.createQueryWeb("\"continuation\":${JSONObject.quote(token)}")!!
        return owner.postJsonRequest("https://www.youtube.com/youtubei/v1/next",
            query,
            false,
            FeedPageParser::parse) as FeedPage
    }

    /**
     * Returns an empty list when no canonical id can be derived, the response fails or the body
     * has no shelves. The error body is closed on failure so the connection is released.
     */
    private fun browseChannelHistory(channelQuery: String, holder: BrowseApiHolder): List<MediaGroup> {
        YouTubeSignInService.instance().checkAuth()
        val canonical = UtilsService.canonicalChannelId(channelQuery) ?: return emptyList()
        val opts = MediaGroupOptions.create(10, canonical)
        val query = BrowseApiHelper.getChannelQuery(opts.clientTV, canonical, null)
        val response = holder.browseApi.getBrowseResultTV(query).execute()
        val body = if (response.isSuccessful) response.body() else {
            response.errorBody()?.close()
            null
        }
        return body?.getShelves()
            ?.mapNotNull { shelf ->
                val endpoint = shelf?.shelfRenderer?.endpoint
                // Keeps only shelves whose endpoint browses back to the same canonical channel id.
                if (shelf == null || endpoint == null || canonical != endpoint.getBrowseId()) {
                    null
                } else ShelfSectionMediaGroup(shelf, opts)
            }
            .orEmpty()
    }
}

/** The task under the name the content repository builds it by. */
typealias ChannelRequest = ContentTask
