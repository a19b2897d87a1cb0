/* Names the library page and its history sheet read on the repository and the history service. */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.browse.v2.BrowseService2Wrapper
import dev.prilaria.tv.content.GuestHistory

// The library's Watch later, Liked and Playlists tabs: one page of the signed-in account's list,
// continued through the loader's token cache like the other feeds.
fun YouTubeContentRepository.watchLater(continuation: Any?, onPage: Any?): Any? = accountVideos(continuation, onPage, "VLWL")

fun YouTubeContentRepository.likedVideos(continuation: Any?, onPage: Any?): Any? = accountVideos(continuation, onPage, "VLLL")

@Suppress("UNCHECKED_CAST")
fun YouTubeContentRepository.myPlaylists(continuation: Any?, onPage: Any?): Any? {
    val service = listingService
    return service.requests.fetchPage(
        service.mapper.authProvider() as String?, continuation as String?, onPage as Function1<*, *>,
        service.mapper::playlistOf,
    ) { BrowseService2Wrapper.getGroup("FEplaylist_aggregation") }
}

@Suppress("UNCHECKED_CAST")
private fun YouTubeContentRepository.accountVideos(continuation: Any?, onPage: Any?, browseId: String): Any? =
    listingService.createFeed(continuation as String?, onPage as (Any?) -> Any?) { BrowseService2Wrapper.getGroup(browseId) }

/** The device's guest history store (its "paused" flag is kept there). */
val YouTubeHistoryService.guest: GuestHistory get() = config

/** The loader the history writes run on. */
val YouTubeHistoryService.worker: LoaderRequests get() = requests

/** Whether history may be written for [owner]: the same check as [YouTubeHistoryService.isSelectedAccount]. */
fun YouTubeHistoryService.isWritable(owner: String?): Boolean = isSelectedAccount(owner)
