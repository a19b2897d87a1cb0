/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.youtubeapi.common.models.impl.mediagroup

import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.youtubeapi.browse.v2.gen.BrowseResultTV
import com.dortevo.youtubeapi.browse.v2.gen.GuideResult
import com.dortevo.youtubeapi.browse.v2.gen.Shelf
import com.dortevo.youtubeapi.browse.v2.gen.getBrowseId
import com.dortevo.youtubeapi.browse.v2.gen.getCollapsibleSubs
import com.dortevo.youtubeapi.browse.v2.gen.getFirstSubs
import com.dortevo.youtubeapi.common.helpers.AppClient
import com.dortevo.youtubeapi.common.helpers.JsonHelper as J
import com.dortevo.youtubeapi.common.models.impl.ItemParser
import com.dortevo.youtubeapi.common.models.impl.mediaitem.BaseMediaItem
import com.dortevo.youtubeapi.search.v2.gen.SearchSection

/** All cards of a TV browse page (a channel or a playlist). */
class BrowseMediaGroupTV(result: BrowseResultTV, options: MediaGroupOptions, title: String?, nextKey: String?) : BaseMediaGroup(
    title ?: J.findString(result.json["header"], "title"),
    ItemParser.items(result.json["contents"]).takeIf { it.isNotEmpty() },
    nextKey ?: ItemParser.continuation(result.json["contents"]),
    "browse", options.clientTV,
)

/** The subscribed channels of the guide as channel cards. */
class GuideMediaGroup(result: GuideResult, options: MediaGroupOptions, type: Int) : BaseMediaGroup(
    "Subscriptions",
    (result.getFirstSubs().orEmpty() + result.getCollapsibleSubs().orEmpty()).filterNotNull().mapNotNull { item ->
        item.getBrowseId()?.let { id ->
            BaseMediaItem(MediaItem.TYPE_CHANNEL, channelId = id, title = item.title, cardImageUrl = item.thumbnail) as MediaItem
        }
    },
    null, "browse", options.clientTV,
)

/** One shelf of a channel page. */
class ShelfSectionMediaGroup(shelf: Shelf, options: MediaGroupOptions) : BaseMediaGroup(
    shelf.shelfRenderer?.title, ItemParser.items(shelf.json), ItemParser.continuation(shelf.json), "browse", options.clientTV,
)

/** One section of a search answer. */
class SearchSectionMediaGroup(section: SearchSection) : BaseMediaGroup(
    J.text(section.json, "title"), ItemParser.items(section.json), ItemParser.continuation(section.json), "search", AppClient.TV,
)
