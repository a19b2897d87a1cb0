/*
 * Builds the feed source for the category chosen by kind each time it is invoked. Most kinds take
 * a ContentService observable from repository.auth() and wrap it in a paged source. Kind 1 pages
 * through the repository itself. Kind 2 makes one browse request, stores the parsed titles in the
 * repository cache and returns the videos as a page.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.ContentService
import com.dortevo.youtubeapi.common.helpers.PostDataHelper
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ItemPage
import org.json.JSONObject

class ContentFeedLoader(
    val repository: MediaItemRepository,
    val kind: Int // 0=sports 1=recommended 2=podcasts 3=live 4=gaming else=news
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> repository.createPagedSource((repository.auth() as ContentService).sportsObserve)
        1 -> PagedItemSource(RepositoryPageLoader(repository, 1), repository.videoMapper::recommended)
        2 -> {
            val body = PostDataHelper.createQueryWeb(
                "\"browseId\":" + JSONObject.quote("FEpodcasts_destination") +
                    ",\"params\":" + JSONObject.quote("qgcCCAE=")
            )
            val items = repository.browse(
                "https://www.youtube.com/youtubei/v1/browse",
                body!!,
                true,
                BrowseItemParser::parse,
            ) ?: throw ContentException(ErrorKind.UNAVAILABLE)
            // Caches each parsed title by video id. Items without a title leave any title already
            // cached for that id unchanged.
            for (item in items) {
                val title = item.title
                if (title != null) {
                    repository.cache.titles[item.video.id] = title
                }
            }
            ItemPage(items.map { it.video }, null)
        }
        // Unlike the other observable kinds, the live observable is returned as is and not wrapped
        // in a paged source.
        3 -> (repository.auth() as ContentService).liveObserve
        4 -> repository.createPagedSource((repository.auth() as ContentService).gamingObserve)
        else -> repository.createPagedSource((repository.auth() as ContentService).newsObserve)
    }
}

/** A page of videos, without continuation, from [loader]'s groups mapped by [mapper]. */
fun PagedItemSource(loader: () -> Any?, mapper: (com.dortevo.mediaserviceinterfaces.data.MediaItem) -> Any?): ItemPage =
    ItemPage(groupsOf(loader()).flatMap { it.mediaItems.orEmpty() }.mapNotNull(mapper), null)

/** Kind 1: the groups of the home feed's first page (RecommendationSource id 0). */
class RepositoryPageLoader(val repository: MediaItemRepository, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = ShelfQuery(0, null)?.first.orEmpty().filterNotNull()
}
