/*
 * Holds the bodies of many two-argument callbacks in one class, picking the body by switchId and
 * casting the two captured values and the two call arguments to the types that body needs. Most
 * branches load a page of items: they take a continuation token, which is null for the first page,
 * and a completion callback, and they return a handle from the loader they start. One branch turns
 * a single podcast lockup JSON node into a playlist entry, one reorders or removes items in the
 * playback queue and returns whether anything changed, and the last forwards an item status
 * change. A caller must pair each switchId with captured values of the matching types, or the
 * casts throw ClassCastException.
 */
package dev.prilaria.tv

import com.google.gson.JsonPrimitive
import com.google.gson.JsonObject
import android.os.SystemClock
import android.view.View
import app.lifecycle.backpress.ComponentFactory
import dev.prilaria.tv.account.SignInPage
import dev.prilaria.tv.browse.BrowseTask2
import dev.prilaria.tv.browse.Canceller
import dev.prilaria.tv.browse.NoopCanceller
import dev.prilaria.tv.browse.PlaylistPage
import dev.prilaria.tv.browse.SpanItem
import dev.prilaria.tv.browse.SubscriptionsPage
import dev.prilaria.tv.browse.VideoActionMenus
import dev.prilaria.tv.browse.VideoDetailPage
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.ContentCategory
import dev.prilaria.tv.content.ContentInfo
import dev.prilaria.tv.content.ItemPage
import dev.prilaria.tv.content.ItemStatus
import dev.prilaria.tv.content.MultiTaskCallable
import dev.prilaria.tv.content.Notification
import dev.prilaria.tv.content.PagingController
import dev.prilaria.tv.content.Playlist
import dev.prilaria.tv.content.PlaylistChoice
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.CachedLoader
import dev.prilaria.tv.content.youtube.ChannelLoaderTask
import dev.prilaria.tv.content.youtube.ContentFeedLoader
import dev.prilaria.tv.content.youtube.ContentTask
import dev.prilaria.tv.content.youtube.LibraryLoaderTask
import dev.prilaria.tv.content.youtube.TaggedValue
import dev.prilaria.tv.content.youtube.VideoPageTask
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.YoutubeJsonUtil
import dev.prilaria.tv.content.youtube.loadPage
import dev.prilaria.tv.content.youtube.YouTubeResponseParser as YoutubeUrls
import dev.prilaria.tv.library.MenuActions
import dev.prilaria.tv.player.PlaybackQueue
import dev.prilaria.tv.player.PlayerChapterState
import dev.prilaria.tv.player.PlayerMenuController
import dev.prilaria.tv.player.PlayerStatusTracker
import dev.prilaria.tv.player.QueueAction
import dev.prilaria.tv.player.cache
import dev.prilaria.tv.player.editableOrder
import dev.prilaria.tv.player.getAllItems
import dev.prilaria.tv.player.host
import dev.prilaria.tv.player.listener
import dev.prilaria.tv.browse.onStatusChanged
import dev.prilaria.tv.player.removedIds
import app.dispatch.ComponentHolder
import app.dispatch.DispatchTask
import executor.BackgroundExecutor
import kotlin.jvm.internal.Ref
import java.util.concurrent.FutureTask

/** Two-argument callbacks: [switchId] selects the body, [first] and [second] hold the captured values. */
class ActionLambda(
    val switchId: Int,
    val first: Any?,
    val second: Any?,
) : (Any?, Any?) -> Any? {
    /**
     * The casts to function types cannot be checked at runtime because generic arguments are
     * erased, so a wrongly typed callback fails only when it is called.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg1: Any?, arg2: Any?): Any? {
        // The result depends on the branch: loader branches return the loader's handle, branch 8
        // returns a Boolean, and the others return Unit.
        return when (switchId) {
            0 -> {
                val root = first as MainActivity
                val repo = second as YouTubeContentRepository
                val id = arg1 as String
                val done = arg2 as (Result<ItemPage>) -> Unit
                // Clears the activity's pending load before the repository starts the suggestion
                // request for this id.
                root.cancelPendingLoad()
                repo.loadVideo(id, done as (Any?) -> Unit)
            }
            1 -> {
                val page = first as VideoActionMenus
                val video = second as Video
                val playlist = arg1 as PlaylistChoice
                val checked = arg2 as Boolean
                // Only the playlist with id WL changes the tracked and pending steps. Toggling any
                // other playlist just cancels what is pending.
                if (playlist.id == "WL") {
                    if (checked) {
                        // A checked box runs every tracked step. An unchecked box passes the video
                        // id to every pending callback.
                        for (step in page.tracked) (step as () -> Any?)()
                    } else for (n in page.pending) (n as (Any?) -> Any?).invoke(video.id)
                } else {
                    page.cancelPending()
                }
                Unit
            }
            2 -> {
                val page = first as VideoActionMenus
                val actions = second as MenuActions
                val item = arg1 as Notification
                val anchor = arg2 as View
                // The menu actions are built from the same notification and anchor view that the
                // card menu is shown for.
                page.showCardMenu(item.video, anchor, false, null, actions.invoke(item, anchor) as SpanItem?, null); Unit
            }
            3 -> {
                val page = first as SignInPage
                val tab = second as ContentCategory
                val continuation = arg1 as String?
                val done = arg2 as (Result<ItemPage>) -> Unit
                val key = page.key as String?
                val source = page.youtube
                val n = BrowseTask2(key, page, tab, continuation, done, 1)
                val pair = source as YouTubeContentRepository
                val helper = pair.mediaRepository
                // Picks the loader by the tab's ordinal, so reordering the ContentCategory
                // constants changes which feed each tab loads.
                when (tab.ordinal) {
                    0 -> {
                        // Prefetch only for the first page when an owner id is known.
                        val provider = helper.cacheProvider
                        val owner = provider.buildOwner()
                        // The deadline is one second after now on the elapsed-real-time clock,
                        // which does not jump when the wall clock is changed. It is handed to the
                        // cached loader along with the prefetch.
                        val deadline = SystemClock.elapsedRealtime() + 1_000
                        // The prefetch starts only when loading the first page (null continuation)
                        // and the owner has an id. Otherwise flight is null and the cached loader
                        // runs without it.
                        val flight = if (continuation == null && owner?.id != null)
                            FutureTask(MultiTaskCallable(1, helper, owner)).also { BackgroundExecutor.submit(it) }
                        else null

                        val base = CachedLoader(helper, continuation, flight, deadline)

                        // Both lookup tasks share the owner and provider. The one tagged 16
                        // carries the browse task that delivers the result, and the one tagged 17
                        // carries the cached loader that fetches it.
                        val h = (provider.host as ComponentHolder).runAsync(
                            LookupAttempts(n, owner, provider, 16),
                            LookupAttempts(owner, provider, base, 17)
                        )
                        // The returned handle holds both the async job and the prefetch future, so
                        // cancelling the page can stop either.
                        Canceller(14, h, flight)
                    }
                    // Ordinals 1 to 5 all go through createFeed with the same browse task and
                    // differ only in the loader passed as the third argument.
                    1 -> helper.createFeed(continuation, n, ContentFeedLoader(helper, 3))
                    2 -> helper.createFeed(continuation, n, ComponentFactory(17))
                    3 -> helper.createFeed(continuation, n, ContentFeedLoader(helper, 4))
                    4 -> helper.createFeed(continuation, n, ContentFeedLoader(helper, 5))
                    5 -> helper.createFeed(continuation, n, ContentFeedLoader(helper, 0))
                    // Ordinal 6 fails on purpose, with the message naming the method callers must
                    // use instead.
                    6 -> throw IllegalArgumentException("Podcasts are shows, from podcasts()")
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            4 -> {
                val page = first as PlaylistPage
                val outer = second as String
                val continuation = arg1 as String?
                val done = arg2 as (Result<ItemPage>) -> Unit
                val helper = page.youtube.mediaRepository
                val mapper = helper.tokenProvider
                // The stored preference value becomes the id for the first ContentTask and may be
                // null. The playlist id captured in second goes to the second task.
                val id = mapper.preferences() as String?
                helper.pagerFactory.loadPage(continuation, done, mapper::video, id, ContentTask(helper, id, 0), ContentTask(helper, outer, 1))
            }
            5 -> {
                val pair = first as SubscriptionsPage
                val uid = second as Channel?
                val target = arg1 as String?
                val done = arg2 as (Any?) -> Any?
                val own = pair.source
                val n1 = uid?.id
                val feed = (own as YouTubeContentRepository).subscriptionFeed
                val mapper = feed.videoMapper
                val base = feed.pagerFactory
                val id = feed.preferences() as String?
                if (n1 == null) {
                    val videoMapper = mapper::video
                    val extension = LibraryLoaderTask(feed, 1)
                    base.runAsync(done, BrowseTask2(id, base, target, videoMapper, extension))
                } else {
                    base.loadPage(target, done, mapper::video, id, ChannelLoaderTask(feed, id, 0), ChannelLoaderTask(feed, n1, 1))
                }
            }

            6 -> {
                val parent = first as ContentInfo
                val outer = second as VideoDetailPage
                val continuation = arg1 as String?
                val done = arg2 as (Result<ItemPage>) -> Unit
                // The first page is already in the ContentInfo as related and relatedNext, so it
                // is delivered at once without a request.
                if (continuation == null) {
                    val flight = ItemPage(parent.related, parent.relatedNext)
                    done(Result.success(flight))
                    // Returned because no work was started that could be cancelled.
                    NoopCanceller(0)
                } else {
                    val n1 = outer.repository
                    val target = outer.video.id
                    val provider = n1.viewerLoader
                    // Later pages fetch the video page for this video id starting at the given
                    // continuation, using the same pair of lookup tasks as the first tab of branch
                    // 3.
                    val loader = VideoPageTask(provider, target, continuation, 0)
                    val owner = provider.buildOwner()
                    (provider.host as ComponentHolder).runAsync(
                        LookupAttempts(done, owner, provider, 16),
                        LookupAttempts(owner, provider, loader, 17)
                    )
                }
            }

            7 -> {
                // The flag is only ever set to true here, so it records whether any name seen over
                // a series of calls was richGridRenderer.
                val sawRichGrid = first as Ref.BooleanRef
                val notifications = second as LinkedHashMap<String, TaggedValue>
                val name = arg1 as String
                val owner = arg2 as JsonObject
                if (name == "richGridRenderer") {
                    sawRichGrid.element = true
                } else {
                    // Every check returns null on the first missing or invalid part, so a lockup
                    // is kept only when it has the podcast type, a pattern-valid playlist id and a
                    // non-blank title.
                    val n = run {
                        // Only podcast lockups are collected.
                        if (YoutubeJsonUtil.getStringOrNull(owner, "contentType") != "LOCKUP_CONTENT_TYPE_PODCAST") return@run null
                        val playlistId = YoutubeJsonUtil.getStringOrNull(owner, "contentId")
                            ?.takeIf { YoutubeJsonUtil.PLAYLIST_ID_PATTERN.matches(it) } ?: return@run null
                        val page = YoutubeJsonUtil.getObjectOrNull(owner, "metadata")
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "lockupMetadataViewModel") } ?: return@run null
                        val title = YoutubeJsonUtil.getObjectOrNull(page, "title")
                            ?.let { YoutubeJsonUtil.getStringOrNull(it, "content") }
                            ?.trim()?.takeIf { it.isNotEmpty() } ?: return@run null
                        val textNode = YoutubeJsonUtil.getObjectOrNull(page, "metadata")
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "contentMetadataViewModel") }
                            ?.let { YoutubeJsonUtil.getArrayOrNull(it, "metadataRows") }
                            ?.let { it.firstOrNull() as? JsonObject }
                            ?.let { YoutubeJsonUtil.getArrayOrNull(it, "metadataParts") }
                            ?.let { it.firstOrNull() as? JsonObject }
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "text") }
                        // Subtitle and channel id fall back to an empty string instead of dropping
                        // the lockup. A browseId that fails the channel pattern also becomes
                        // empty.
                        val subtitle = textNode?.let { YoutubeJsonUtil.getStringOrNull(it, "content") }?.trim().orEmpty()
                        val channelId = textNode?.let { YoutubeJsonUtil.getArrayOrNull(it, "commandRuns") }
                            ?.let { it.firstOrNull() as? JsonObject }
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "onTap") }
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "innertubeCommand") }
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "browseEndpoint") }
                            ?.let { YoutubeJsonUtil.getStringOrNull(it, "browseId") }
                            ?.takeIf { YoutubeJsonUtil.CHANNEL_ID_PATTERN.matches(it) }
                            .orEmpty()

                        val thumbnail = YoutubeJsonUtil.getObjectOrNull(owner, "contentImage")
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "collectionThumbnailViewModel") }
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "primaryThumbnail") }
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "thumbnailViewModel") }
                        // Takes the first badge whose text holds digits, keeping only those
                        // digits. For example "1,234 episodes" gives 1234. Text with no digits, or
                        // digits too large for an Int, makes toIntOrNull return null, so the next
                        // badge is tried, and with none left the count is 0.
                        val videoCount = thumbnail?.let { YoutubeJsonUtil.getArrayOrNull(it, "overlays") }
                            ?.firstNotNullOfOrNull { overlay ->
                                (overlay as? JsonObject)
                                    ?.let { YoutubeJsonUtil.getObjectOrNull(it, "thumbnailOverlayBadgeViewModel") }
                                    ?.let { YoutubeJsonUtil.getArrayOrNull(it, "thumbnailBadges") }
                                    ?.firstNotNullOfOrNull { badge ->
                                        (badge as? JsonObject)
                                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "thumbnailBadgeViewModel") }
                                            ?.let { YoutubeJsonUtil.getStringOrNull(it, "text") }
                                            ?.filter(Char::isDigit)
                                            ?.toIntOrNull()
                                    }
                            } ?: 0
                        // The playlist gets its id, the count, the title, the subtitle and the
                        // channel id, in that order.
                        val playlist = Playlist(playlistId, videoCount, title, subtitle, channelId)

                        // Prefer the linked video's thumbnail, else the narrowest source at least
                        // 320 wide, else the widest one.
                        val videoId = YoutubeJsonUtil.getObjectOrNull(owner, "rendererContext")
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "commandContext") }
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "onTap") }
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "innertubeCommand") }
                            ?.let { YoutubeJsonUtil.getObjectOrNull(it, "watchEndpoint") }
                            ?.let { YoutubeJsonUtil.getStringOrNull(it, "videoId") }
                            ?.takeIf { YoutubeJsonUtil.VIDEO_ID_PATTERN.matches(it) }
                        // With widths 120, 336 and 480 the 336 source wins. With only 120 and 240
                        // the last one, 240, is used. Only https URLs are considered, and a
                        // missing or non-numeric width counts as 0.
                        val thumbUrl = videoId?.let { YoutubeUrls.thumbnailBaseUrl(it) + "mqdefault.jpg" }
                            ?: thumbnail?.let { YoutubeJsonUtil.getObjectOrNull(it, "image") }
                                ?.let { YoutubeJsonUtil.getArrayOrNull(it, "sources") }
                                ?.mapNotNull { item ->
                                    (item as? JsonObject)?.let { source ->
                                        YoutubeJsonUtil.getStringOrNull(source, "url")
                                            ?.takeIf { it.startsWith("https://") }
                                            ?.let { url ->
                                                val width = source.get("width")
                                                    ?.takeIf { it is JsonPrimitive && it.isNumber }
                                                    ?.asInt ?: 0
                                                Pair(url, width)
                                            }
                                    }
                                }
                                .orEmpty()
                                .sortedBy { it.second }
                                .let { sources -> sources.firstOrNull { it.second >= 320 } ?: sources.lastOrNull() }
                                ?.first

                        TaggedValue(playlist, thumbUrl)
                    }
                    // Only a parsed lockup reaches the map update, and the key is the playlist id.
                    if (n != null) {
                        notifications[n.item.id] = n
                    }
                }
                Unit
            }

            8 -> {
                val subscriptions = first as PlaybackQueue
                val leg = subscriptions.source as PagingController?
                val order = subscriptions.order as PlayerChapterState
                val page = second as PlayerMenuController
                val id = arg1 as String
                val action = arg2 as QueueAction
                // Both kinds of action edit the list returned by editableOrder, so the change
                // shows up in later calls to getOrderedItems.
                val moved = when (action) {
                    QueueAction.Remove -> {
                        subscriptions.refreshIndex()
                        // The item now playing is never removed, and an id that is not in the list
                        // is also refused. Both return false.
                        if (id == (subscriptions.current as Video).id) {
                            false
                        } else {
                            val index = subscriptions.getOrderedItems().indexOfFirst { it.id == id }
                            if (index < 0) {
                                false
                            } else {
                                // The same index is used in the ordered list and in the editable
                                // order, which assumes the two lists line up.
                                val removedId = order.editableOrder(subscriptions.getAllItems()).removeAt(index).id
                                // The removed-id set is created on first use, and the removed
                                // video's cache entry is dropped along with it.
                                val removedIds = (order.removedIds as HashSet<String>?)
                                    ?: HashSet<String>().also { order.removedIds = it }
                                removedIds.add(removedId)
                                (order.cache as HashMap<String, *>).remove(removedId)
                                // Keeps the same item current. For example, with current index 5,
                                // removing the item at 2 makes the index 4, and removing the item
                                // at 7 leaves it at 5.
                                if (index < subscriptions.index) subscriptions.index -= 1
                                // The snapshot is refreshed only when a paging source exists.
                                if (leg != null) subscriptions.snapshot = subscriptions.getOrderedItems()
                                true
                            }
                        }
                    }
                    else -> {
                        val offset = action.offset
                        val current = subscriptions.getCurrentIndex()
                        val items = subscriptions.getOrderedItems()
                        val from = items.indexOfFirst { it.id == id }
                        // For example, with current 2 and five items, moving from 3 by +1 swaps 3
                        // and 4. Moving from 4 by +1 gives 5, which is not below 5, so nothing
                        // moves. An id that is not found gives from = -1, which fails the from >=
                        // current test for any current of zero or more.
                        val to = offset + from
                        // Moves stay within the list and never before the current position.
                        if (from >= current && current <= to && to < items.size) {
                            // The move swaps the two entries rather than shifting the ones between
                            // them, so an offset other than 1 or -1 exchanges two distant items.
                            val list = order.editableOrder(subscriptions.getAllItems())
                            val video = list[from]
                            list[from] = list[to]
                            list[to] = video
                            if (leg != null) subscriptions.snapshot = subscriptions.getOrderedItems()
                            true
                        } else {
                            false
                        }
                    }
                }
                // Navigation buttons are refreshed only after an actual change. If an advance was
                // waiting, the dispatch task tagged 25 is posted to the controller's handler
                // rather than run inside this callback.
                if (moved) {
                    val controller = page.host.controller
                    controller.updateNavButtons(false)
                    if (controller.advancePending) {
                        controller.handler.post(DispatchTask(25, controller, subscriptions))
                    }
                }
                // Reports whether the queue changed, so the caller can tell a refused action from
                // a done one.
                moved
            }

            else -> {
                val tracker = first as PlayerStatusTracker
                val video = second as Video
                val from = arg1 as ItemStatus
                val to = arg2 as ItemStatus
                // Every switchId not listed above ends here, so any unknown id is treated as a
                // status change and must come with a tracker and a video.
                tracker.listener.onStatusChanged(video.id, from, to)
                Unit
            }
        }
    }
}
