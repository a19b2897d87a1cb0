/*
 * Two-argument callbacks for the library page, chosen by kind: three page loaders, two menu-item
 * builders and a selection handler. Each loader takes a page token and a completion callback and
 * wraps the callback in a ResultGuard keyed by the user id at request time. It returns whatever
 * the request call returns. A response that arrives after an account switch therefore becomes
 * UNAVAILABLE instead of filling the wrong account's rows.
 */
package dev.prilaria.tv.library

import android.view.View
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import dev.prilaria.tv.R
import dev.prilaria.tv.ActionLambda2 as RequestTask
import dev.prilaria.tv.account.ActionRunner
import dev.prilaria.tv.browse.BrowseTask
import dev.prilaria.tv.browse.SpanItem
import dev.prilaria.tv.content.Notification
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.ListingTask
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import support.FallbackTask
import dev.prilaria.tv.browse.loader

class MenuActions(private val owner: LibraryPage, private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(r: Any?, r2: Any?) : Any? {
        when (kind) {
            0 -> {
                val pageToken = r as String?
                val done = r2 as (Result<Any?>) -> Unit
                val userId = owner.userId
                val guard = ResultGuard(userId, owner, done, 1)
                val service = (owner.source as YouTubeContentRepository).listingService
                val requests = service.requests
                // Without a user id, the listing runs as a plain request with ListingTask 2 and no
                // page token. With one, pages are fetched by id and token and mapped with
                // mapper::video.
                return if (userId == null) requests.perform(guard, ListingTask(service, 2))
                        else requests.fetchPage(userId, pageToken, guard, { service.mapper.video(it as MediaItem) }, ListingTask(service, 3))
            }
            1 -> {
                val pageToken = r as String?
                val done = r2 as (Result<Any?>) -> Unit
                val userId = owner.userId
                val guard = ResultGuard(userId, owner, done, 2)
                val service = (owner.source as YouTubeContentRepository).listingService
                // Unlike kind 0, this fetchPage call is made even when userId is null.
                return service.requests.fetchPage(userId, pageToken, guard, { service.mapper.video(it as MediaItem) }, FallbackTask(20))
            }
            2 -> {
                val pageToken = r as String?
                val done = r2 as (Result<Any?>) -> Unit
                val userId = owner.userId
                val guard = ResultGuard(userId, owner, done, 0)
                val service = (owner.source as YouTubeContentRepository).playlistService
                return service.requests.fetch(guard, RequestTask(pageToken as Any?, userId, service, 14))
            }
            3 -> {
                val st = r as Notification
                val v = r2 as View
                // A null return means no hide entry is offered for this notification.
                return if (st.hideTokens.isEmpty()) null
                        else SpanItem(R.string.menu_hide_notification,R.drawable.ic_remove,
                            ActionRunner(st, owner, v, 21))
            }
            4 -> {
                val s = r as String?
                val s2 = r2 as String?
                val feed = owner.selectionFeed
                owner.onSelectionChanged.invoke(s, s2)
                // onSelectionChanged is always called. The feed is changed only when s is both the
                // page's user and the current account.
                if (s == owner.userId &&
                    s == (owner.source as YouTubeContentRepository).accountStore.current()?.id
                ) {
                    if (s2 == null) {
                        // Nothing selected: reset the feed to an empty first page.
                        val loader = feed.loader
                        // Cancel comes first so that a page still loading cannot land in the feed
                        // after it has been emptied. Publishing the empty list then shows the
                        // cleared state.
                        loader.clear()
                        loader.setPage(emptyList<Any>(), false)
                    } else {
                        owner.panel.setSelectedId(feed, s2)
                    }
                }
                return Unit
            }
            else -> {
                val vid = r as Video
                val anchor = r2 as View
                val page = owner
                val hm = page.historyManagement
                return SpanItem(R.string.history_remove,R.drawable.ic_remove,
                    BrowseTask(page.userId, hm, vid, anchor,4))
            }
        }
    }
}
