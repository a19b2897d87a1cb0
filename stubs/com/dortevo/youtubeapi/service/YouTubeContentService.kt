/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.service

import com.dortevo.googlecommon.common.helpers.RetrofitOkHttpHelper
import com.dortevo.mediaserviceinterfaces.ContentService
import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.youtubeapi.browse.v2.BrowseService2
import com.dortevo.youtubeapi.browse.v2.BrowseService2Wrapper
import com.dortevo.youtubeapi.browse.v2.ContentPaging
import com.dortevo.youtubeapi.common.helpers.AppClient
import com.dortevo.youtubeapi.common.helpers.InnerTubeClient
import com.dortevo.youtubeapi.common.models.impl.ItemParser
import com.dortevo.youtubeapi.common.models.impl.mediagroup.BaseMediaGroup
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import io.reactivex.Observable
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import java.io.IOException

/** Feeds, search and channels of the site. */
class YouTubeContentService : ContentService {
    override fun getSearchTagsObserve(query: String): Observable<List<String>> = Observable.fromCallable { searchTags(query) }

    override fun getSearchObserve(query: String, options: Int): Observable<List<MediaGroup>> = Observable.fromCallable {
        val json = InnerTubeClient.post("search", AppClient.TV, "\"query\":" + InnerTubeClient.quote(query))
            ?: throw IOException("search failed")
        ItemParser.groups(json, "search", AppClient.TV)
    }

    override fun getGroupObserve(item: MediaItem): Observable<MediaGroup> = Observable.fromCallable {
        val playlistId = item.playlistId
        val group = when {
            item.type == MediaItem.TYPE_PLAYLIST && playlistId != null -> BrowseService2Wrapper.getGroup("VL$playlistId")
            item.type == MediaItem.TYPE_CHANNEL && item.channelId != null -> BrowseService2Wrapper.getGroup(item.channelId!!)
            item.videoId != null -> YouTubeMediaItemService.related(item.videoId!!)
            else -> null
        }
        group ?: throw IOException("no group for the item")
    }

    override fun getChannelObserve(channelId: String): Observable<List<MediaGroup>> = browse(channelId)

    override fun getChannelSearchObserve(escapedQuery: String, escapedChannelId: String): Observable<MediaGroup> =
        Observable.fromCallable {
            val fragment = "\"browseId\":\"$escapedChannelId\",\"params\":\"$CHANNEL_SEARCH_PARAMS\",\"query\":\"$escapedQuery\""
            val json = InnerTubeClient.post("browse", AppClient.WEB, fragment) ?: throw IOException("channel search failed")
            BaseMediaGroup(null, ItemParser.items(json["contents"]), ItemParser.continuation(json["contents"]), "browse", AppClient.WEB)
        }

    override fun continueGroup(group: MediaGroup?): MediaGroup? = ContentPaging.continueGroup(group)

    override fun continueGroupObserve(group: MediaGroup?): Observable<MediaGroup> =
        Observable.fromCallable { ContentPaging.continueGroup(group) ?: throw IOException("no next page") }

    override fun getSportsObserve(): Observable<List<MediaGroup>> = browse("FEsports_destination")

    override fun getLiveObserve(): Observable<List<MediaGroup>> = browse("FElive_destination")

    override fun getGamingObserve(): Observable<List<MediaGroup>> = browse("FEgaming_destination")

    override fun getNewsObserve(): Observable<List<MediaGroup>> = browse("FEnews_destination")

    override fun getHistory(): MediaGroup? = BrowseService2Wrapper.getGroup("FEhistory")

    /** The newest videos of the subscribed channels. */
    override fun getSubscriptionsObserve(): Observable<List<MediaGroup>> = browse("FEsubscriptions")

    fun getMusicObserve(): Observable<List<MediaGroup>> = browse("FEmusic_destination")

    private fun browse(browseId: String): Observable<List<MediaGroup>> = Observable.fromCallable {
        BrowseService2.browseWithClient(browseId, AppClient.TV)?.first?.filterNotNull() ?: throw IOException("browse failed")
    }

    private companion object {
        /** The channel page's search tab. */
        const val CHANNEL_SEARCH_PARAMS = "EgZzZWFyY2g="
    }

    /**
     * The site's query completions: a JSON array [query, [[suggestion, ...], ...]], possibly
     * wrapped in a script callback.
     */
    private fun searchTags(query: String): List<String> {
        val url = "https://www.youtube.com/complete/search".toHttpUrl().newBuilder()
            .addQueryParameter("client", "youtube").addQueryParameter("ds", "yt").addQueryParameter("q", query).build()
        RetrofitOkHttpHelper.getClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("suggestions failed: " + response.code)
            var text = response.body?.string().orEmpty().trim()
            if (!text.startsWith("[")) text = text.substringAfter('(').substringBeforeLast(')')
            val root = JsonParser.parseString(text)
            val list = (root as? JsonArray)?.takeIf { it.size() > 1 }?.get(1) as? JsonArray ?: return emptyList()
            return list.mapNotNull { entry ->
                when {
                    entry.isJsonArray && entry.asJsonArray.size() > 0 -> entry.asJsonArray[0].asString
                    entry.isJsonPrimitive -> entry.asString
                    else -> null
                }
            }
        }
    }
}
