/*
 * The home page's podcasts tab loader (kind 2, the only one built): one browse request for the
 * podcasts destination, whose podcast lockups (ActionLambda kind 7) become the shows of one page,
 * each show's cover kept by its playlist id for the playlist cards.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import dev.prilaria.tv.ActionLambda
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemPage
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class ChannelAboutController(val repository: MediaItemRepository, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val body = PostDataHelper.createQueryWeb(
            "\"browseId\":" + JSONObject.quote("FEpodcasts_destination") + ",\"params\":" + JSONObject.quote("qgcCCAE=")
        )
        val richGrid = Ref.BooleanRef()
        val shows = LinkedHashMap<String, TaggedValue>()
        val collect = ActionLambda(7, richGrid, shows)
        repository.browse("https://www.youtube.com/youtubei/v1/browse", body!!, true) { reader ->
            e4.a_2(reader).use { json -> YoutubeJsonUtil.parseRenderers(json, 0) { name, node -> collect(name, node) } }
        }
        // An answer without the destination's grid is not the podcasts page.
        if (!richGrid.element) throw ContentException(ErrorKind.UNAVAILABLE)
        for (show in shows.values) show.title?.let { repository.cache.playlistCovers[show.item.id] = it }
        return ItemPage(shows.values.map { it.item }, null)
    }
}
