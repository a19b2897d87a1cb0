/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.browse.v2

import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.youtubeapi.common.helpers.AppClient
import com.dortevo.youtubeapi.common.helpers.InnerTubeClient
import com.dortevo.youtubeapi.common.helpers.JsonHelper as J
import com.google.gson.JsonObject
import com.dortevo.youtubeapi.common.models.impl.ItemParser
import com.dortevo.youtubeapi.common.models.impl.mediagroup.BaseMediaGroup

/** Section lists of the browse pages: rows plus the token of the next rows. */
interface BrowseService2 {
    fun getHome(): Pair<List<MediaGroup?>?, String?>?

    fun getNews(): Pair<List<MediaGroup?>?, String?>?

    fun getSports(): Pair<List<MediaGroup?>?, String?>?

    fun getMyVideos(): MediaGroup?

    fun continueSectionList(token: String, type: Int): Pair<List<MediaGroup?>?, String?>?

    fun continueEmptyGroup(group: MediaGroup?): List<MediaGroup?>?

    companion object {
        /** Browses [browseId] as [client]. */
        @JvmStatic
        fun browseWithClient(browseId: String, client: AppClient): Pair<List<MediaGroup?>?, String?>? =
            sectionList(InnerTubeClient.post("browse", client, "\"browseId\":" + InnerTubeClient.quote(browseId)), client)

        /** The rows of a browse answer and the token of the section list's next rows. */
        internal fun sectionList(json: JsonObject?, client: AppClient): Pair<List<MediaGroup?>?, String?>? {
            json ?: return null
            val groups = ItemParser.groups(json, "browse", client)
            val list = J.findFirst(json, "sectionListRenderer") ?: J.findFirst(json, "sectionListContinuation")
            val token = list?.let {
                ItemParser.continuation(it["continuations"])
                    ?: J.obj(J.arr(it, "contents")?.lastOrNull(), "continuationItemRenderer")?.let(ItemParser::continuation)
            }
            return groups to token
        }
    }
}

/** The TV client's browse pages. */
object BrowseService2Wrapper : BrowseService2 {
    override fun getHome() = BrowseService2.browseWithClient("FEwhat_to_watch", AppClient.TV)

    override fun getNews() = BrowseService2.browseWithClient("FEnews_destination", AppClient.TV)

    override fun getSports() = BrowseService2.browseWithClient("FEsports_destination", AppClient.TV)

    override fun getMyVideos(): MediaGroup? = getGroup("FEmy_videos")

    override fun continueSectionList(token: String, type: Int) =
        BrowseService2.sectionList(InnerTubeClient.post("browse", AppClient.TV, "\"continuation\":" + InnerTubeClient.quote(token)), AppClient.TV)

    /** A row that came without cards: its first page, fetched with its own token. */
    override fun continueEmptyGroup(group: MediaGroup?): List<MediaGroup?>? {
        if (group == null || !group.isEmpty) return null
        return listOfNotNull(ContentPaging.continueGroup(group))
    }

    /** All cards of one browse page as one row. */
    fun getGroup(browseId: String, client: AppClient = AppClient.TV): MediaGroup? {
        val json = InnerTubeClient.post("browse", client, "\"browseId\":" + InnerTubeClient.quote(browseId)) ?: return null
        val title = J.findString(json["header"], "title")
        return BaseMediaGroup(title, ItemParser.items(json), ItemParser.continuation(json), "browse", client)
    }
}

/** Next pages of rows, asked for at the endpoint the row came from. */
object ContentPaging {
    @JvmStatic
    fun continueGroup(group: MediaGroup?): MediaGroup? {
        val token = group?.nextPageKey?.takeIf { it.isNotBlank() } ?: return null
        val base = group as? BaseMediaGroup
        val endpoint = base?.endpoint ?: "browse"
        val client = base?.client ?: AppClient.TV
        val json = InnerTubeClient.post(endpoint, client, "\"continuation\":" + InnerTubeClient.quote(token)) ?: return null
        val next = ItemParser.continuation(json)?.takeIf { it != token }
        return BaseMediaGroup(group.title, ItemParser.items(json), next, endpoint, client)
    }
}
