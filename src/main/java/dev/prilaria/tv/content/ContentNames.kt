/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package dev.prilaria.tv.content

import app.dispatch.TaggedHolder
import dev.prilaria.tv.browse.Canceller
import java.util.function.Supplier

// Names that ActionDispatcher (case 11, keepCached) uses for PagingController's fields.
val PagingController.loading: Boolean get() = loadingRequested

var PagingController.reloadPending: Boolean
    get() = refreshOnFirst
    set(value) { refreshOnFirst = value }

/** ChannelPage's name (ActionDispatcher case 9) for the state's status. */
val ItemsState.loadState: LoadState2 get() = status

/* Names ActionLambda2 calls on content classes, forwarded to the members that do that work. */
/** The load whose video fetch the controller still waits for. */
var PlaybackController.pendingEntry: CacheEntry?
    get() = currentLoad
    set(value) { currentLoad = value }

/** False for a missing connection; else whether it is still the current one. */
fun PlaybackController.matches(c: DolbyCodec?): Boolean = c != null && isCurrent(c)

/** Where a failed load is reported. */
val PlaybackController.onError get() = controlSink

/** Publishes the playback state once a load ended. */
fun PlaybackController.finish(immediate: Boolean) = updatePlayback(immediate)

val CacheEntry.videoId: String get() = key
val CacheEntry.position: Long get() = timestampMillis
val CacheEntry.options: Boolean get() = active

/** The controller itself hands a loaded video on through [onLoaded]. */
val PlaybackController.listener: PlaybackController get() = this

/** Hands the loaded info, its start position and whether it plays at once to the session. */
fun PlaybackController.onLoaded(info: Any?, position: Long, playWhenReady: Boolean) {
    sessionFactory(info, position, playWhenReady)
}

/* Names MainActivity gives to members of the content classes. */
/** MainActivity's name for subscribing to a playlist feed's state changes; cancel unsubscribes. */
fun PagingController.observe(listener: (Any?) -> Unit): Canceller = addListener(listener)

/** The player's more menu's name for the channel's display name. */
val Video.channelTitle: String
    get() = channel

/* Names the root callbacks (ActionLambda2) call on content classes, joined to their existing members. */
// ActionLambda2 kind 8: the owner whose feed load the service holds now, and the result a
// callback gets instead of one for an owner that is no longer current.
val BrowseService.ownerSource: Supplier<Any?> get() = Supplier { state?.owner }
fun BrowseService.Companion.staleResult(): Result<Nothing> = signInRequired()

// ActionLambda2 kind 6 (a batch of DeArrow overrides arrives): the keys in flight, the last fetch
// time by id, the resolved overrides, the ids waiting, and the ids grouped under a request key.
val SessionCache.pendingKeys: HashSet<String> get() = pending
val SessionCache.failedAt get() = lastFetched
val SessionCache.brandings get() = resolvedEntries
val SessionCache.queuedIds: LinkedHashSet<String> get() = order
fun SessionCache.idsFor(key: String?): Set<String> = if (key == null) emptySet() else removeForKey(key)
fun SessionCache.publish() = drain()

// ActionLambda2 kind 10: the guest history's preference store.
val ChannelNavigator.backing: TaggedHolder get() = holder as TaggedHolder

/** BranchLambda kind 16's name for the loaded details' channel id. */
val VideoDetails.ownerId: String get() = video.channelId

/* Names that browse's callbacks call on content classes, joined to their existing members. */
// BrowseTask kind 1 (a channel's subscribed state from the cached list): the list counts while it
// is still the directory's cached one and belongs to the owner signed in now.
val SubscriptionDirectory.snapshot: SubscriptionSet? get() = cached
val SubscriptionDirectory.keySource: SubscriptionDirectory get() = this
fun SubscriptionDirectory.currentKey(): Owner? = currentOwner()

/** The failure a stale or signed-out subscription list stands for. */
fun SubscriptionDirectory.Companion.signInRequiredResult(): Result<Nothing> =
    Result.failure(ContentException(ErrorKind.SIGN_IN_REQUIRED))

/** The items a pager shows, under the name BrowseClickListener2's play-section click reads them by. */
val PagingController.section: ItemsState get() = state

/**
 * Whether a video is scheduled but not yet live (VideoSelectionHandler skips its preview): the
 * mapper keeps no such flag, and a premiere without a duration already counts as live.
 */
val Video.isUpcoming: Boolean get() = false

/**
 * Registers [listener] for the ids of arriving title overrides (a video grid rebinds that card);
 * the handle's cancel (Canceller kind 7) takes the registration back.
 */
@Suppress("UNCHECKED_CAST")
fun SessionCache.observe(listener: (Any?) -> Any?): Canceller {
    listeners.add(listener as (String) -> Any?)
    return Canceller(7, this, listener)
}

/** Loads one storyboard sheet for a card preview: the image loader's cached, queued load of [url]. */
@Suppress("UNCHECKED_CAST")
internal fun ImageLoader.loadFrames(context: android.content.Context, url: Any?, callback: (Nothing) -> Any?): CancelableJob? =
    load(context, url as String, callback as (android.graphics.Bitmap?) -> Unit)

/* Names the root callbacks (DispatchedAction) call on content's classes, each joined to the member that does that work. */
/** A feed pager's pending request, whether a load was asked for, whether the end is reached, and a fresh load. */
fun PagingController.cancel() = cancelPending()
var PagingController.requested: Boolean
    get() = loadingRequested
    set(value) {
        loadingRequested = value
    }
var PagingController.exhausted: Boolean
    get() = endReached
    set(value) {
        endReached = value
    }

fun PagingController.load() = refresh()

/** Drops the kept subscription list, as on an account change. */
fun SubscriptionDirectory.clear() {
    cached = null
}

/** A notification's hide request: its account and the interaction tokens recorded to hide it (DispatchedAction 22). */
val Notification.accountId: String
    get() = owner
val Notification.tokens: List<String>
    get() = hideTokens.map { it as String }

/** Stops a pager that is no longer shown, as VideoDetailPage's reset does with a reply thread's. */
fun PagingController.release() = retry()

