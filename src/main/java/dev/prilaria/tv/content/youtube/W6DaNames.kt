/*
 * Names DispatchedAction calls on content.youtube's classes, each joined to the member that does
 * that work. Its kinds 18, 19 and 24 read the watch-history service (YouTubeHistoryService) under
 * a poller's names: the paused flag read from a history page is its "live" answer, and the sign-in
 * cache its tracker.
 */
package dev.prilaria.tv.content.youtube

import app.collections.SparseBooleanArrayBuilder
import app.dispatch.TaggedHolder
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.SubscriptionDirectory

var YouTubeHistoryService.pending: BrowseResult?
    get() = syncJob
    set(value) {
        syncJob = value
    }
var YouTubeHistoryService.lastPollAt: Long
    get() = lastSyncAt
    set(value) {
        lastSyncAt = value
    }

/** One page of the account's watch history, from its start when [continuation] is null. */
fun YouTubeHistoryService.fetch(continuation: String?): NodeKeys? = fetchHistoryPage(continuation)

/** The load for [owner] finished: it is kept only while [owner] is still the signed-in account. */
fun YouTubeHistoryService.finish(owner: Any?) = requireSignedIn(owner as String?)

/** Schedules the history-state refresh for the new account. */
fun YouTubeHistoryService.start(owner: String?) = scheduleRefresh(owner)

/** Whether the history page says history is paused (its resume token is offered); null when it says neither. */
fun YouTubeHistoryService.Companion.isLive(keys: NodeKeys?): Boolean? = keys?.let { flagFor(it) }

/** The per-account sign-in cache the history state is recorded in. */
val YouTubeHistoryService.Companion.tracker: TaggedHolder
    get() = SIGN_IN_CACHE

/** The account's id, from the repository's account source. */
val YouTubeContentRepository.accountIdSource: () -> Any?
    get() = { accountProvider.currentId() }

/** The cached subscription list, kept for its owner only. */
val YouTubeContentRepository.requestCache: SubscriptionDirectory
    get() = subscriptionDirectory

/** The watch-history service, under the name the account-change reset reads it by. */
val YouTubeContentRepository.liveChat: YouTubeHistoryService
    get() = watchHistory

/** A subscribed channel's card as a channel row: its id comes from the holder. */
fun VideoMapper.map(browseId: String?, card: MediaItem): Channel? = toLockup(browseId, card)

/** A subscription holder's channel id and live flag. */
val MediaItemHolder.key: String
    get() = title
val MediaItemHolder.order: Boolean
    get() = selected

/** A channel row with its live and new-content flags set. */
fun Channel.copy(order: Boolean, hasNewContent: Boolean): Channel = copy(live = order, hasNew = hasNewContent)
