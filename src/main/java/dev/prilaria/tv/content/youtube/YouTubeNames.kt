/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package dev.prilaria.tv.content.youtube

import app.collections.SparseBooleanArrayBuilder
import app.dispatch.ComponentHolder
import app.dispatch.TaggedHolder
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import dev.prilaria.tv.ActionDispatcher
import dev.prilaria.tv.LambdaDispatcher
import dev.prilaria.tv.account.ActionRunner
import dev.prilaria.tv.content.BrowseService
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.Cancellable
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.FilterOptions
import dev.prilaria.tv.content.FocusMode
import dev.prilaria.tv.content.HistoryControls
import dev.prilaria.tv.content.ListPair
import dev.prilaria.tv.content.Owner
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.content.SerialTaskRunner
import dev.prilaria.tv.content.SessionCache
import dev.prilaria.tv.content.SubscriptionDirectory
import dev.prilaria.tv.content.Video
import java.io.BufferedReader
import support.MainThreadLoader

/* Names ActionLambda2 calls on content.youtube classes, forwarded to the members that do that work. */
/** The error a request gets once its owner is no longer current. */
fun TintHelper.Companion.staleError(): ContentException = unavailable()

/** BranchLambda's name for binding a newly generated screen id (its lounge token, then the bind). */
fun LoungeConnection.updateCode(code: String?) {
    if (code != null) connect(code)
}

/** BranchLambda's name for loadSubscriptions. */
fun SubscriptionListLoader.load(): List<MediaItemHolder>? = loadSubscriptions()

/** DeferredTask's name for the session that currentAccount reads on the main thread. */
var AccountSource.readySelection: ReadySelection?
    get() = currentSession
    set(value) { currentSession = value }

/** DeferredTask's name for toAccountInfo. */
fun AccountSource.Companion.toContentAccount(account: com.dortevo.mediaserviceinterfaces.oauth.Account) =
    with(AccountSource) { account.toAccountInfo() }

/** BranchLambda's name for the subscribed item's channel id. */
val MediaItemHolder.channelId: String get() = item.channelId

/** DeferredTask's name for keyFor. */
fun AccountKeys.keyOf(account: com.dortevo.mediaserviceinterfaces.oauth.Account?): String? = keyFor(account)

/* Names that the account pages call on AccountSource, joined to its existing members. */
// Account pages hand handlers typed (Any?) -> Any? and suppliers that may answer null.
fun AccountSource.Companion.fetchAccountsAsync(callback: (Result<Any>) -> Any?, supplier: () -> Any?) =
    fetchAccountsAsync({ r: Result<Any> -> callback(r); Unit }, { supplier() as Any })

// A missing history page carries neither token, which flagFor answers with null.
fun YouTubeHistoryService.Companion.resolveOrder(keys: NodeKeys?): Boolean? = keys?.let { flagFor(it) }

// The get_panel read hands the response text; the engagement-panel parser reads it.
fun YouTubeResponseParser.parsePanel(body: String, owner: String) = parseEngagementPanel(java.io.StringReader(body), owner)

/** The skip-segment read under the name DispatchedAction 23 calls it by. */
fun YouTubeResponseParser.parseSegments(reader: BufferedReader?, videoId: String, categories: Set<SegmentCategory>): ListPair =
    readSkipSegments(reader, videoId, categories)

/** DispatchedAction 21 (ControllerBridge) reconnects the failed screen's connection. */
fun LoungeConnection.reconnect(screen: LoungeScreen) = reconnect()

/* Names MainActivity gives to members of the repository's classes. */
/** MainActivity's name for the DeArrow branding cache, whose listeners hear of each resolved video id. */
val YouTubeContentRepository.branding: dev.prilaria.tv.content.SessionCache
    get() = deArrowService

/* The player's name for loading a queued video ahead. */
/** VideoSelectionCallback's name for prefetch: the queue's newly selected video starts loading ahead. */
fun YouTubeContentRepository.showVideo(video: Video, mode: FocusMode?) = prefetch(video, mode)

/* Names the root callbacks (ActionLambda2, LambdaDispatcher) call on content.youtube classes, joined to their existing members. */
// ActionLambda2 kind 9: the sign-in stream failed, so the pending write it opened ends once.
fun AccountSource.cancel() = endWrite()

// ActionLambda2 kind 10 (the history menu's state): the signed-in account's cached entry, the
// guest history's store, and a request run for one account under the sign-in checks.
fun YouTubeHistoryService.setAccount(entry: SparseBooleanArrayBuilder?) {
    cachedAccount = entry
}
val YouTubeHistoryService.stateStore: SerialTaskRunner get() = config
fun <T> YouTubeHistoryService.withAccount(owner: String?, token: CancellationToken?, block: () -> T): T =
    callAuthorized(owner, token, block)

/**
 * The history state read for [owner] (the kind 14 request): whether the history page is paused,
 * recorded in the sign-in cache for [entry] as SubscriptionTask's write records it.
 */
@Suppress("UNUSED_PARAMETER")
fun ResponseBuilder(history: YouTubeHistoryService, owner: String, entry: SparseBooleanArrayBuilder?, kind: Int): () -> HistoryControls = {
    val page = history.fetchHistoryPage(null) ?: YouTubeHistoryService.throwUnavailable()
    val paused = YouTubeHistoryService.flagFor(page)
    YouTubeHistoryService.SIGN_IN_CACHE.updateOwnerState(owner, paused, entry, false)
    HistoryControls(paused, true)
}

// ActionLambda2 kind 11 (a live chat page request): the account the poller started under, its
// session check and the page fetch for a continuation.
val LiveChatPoller.accountKey: String? get() = chatId
fun LiveChatPoller.isSignedIn(): Boolean = isSessionCurrent()
fun LiveChatPoller.load(continuation: String): ChatPollPage = fetchChatPage(continuation)

// ActionLambda2 kind 13 (the bind reply): a failed bind reconnects; the bound screen id is stored
// for the next session and its event stream is opened.
fun LoungeConnection.onBindFailed() = reconnect()
fun LoungeConnection.saveScreen(screen: LoungeScreen) {
    lounge.api.screens?.set(lounge.screenId)
    openStream(screen)
}

/* Names that browse's pages and callbacks call on content.youtube classes, joined to their existing members. */
/** Runs [work] on the loader's worker and posts its Result (a thrown error as a failure) to [done]. */
fun MainThreadLoader.enqueue(done: Function1<*, *>, work: () -> Any?) = runAsyncSupplier(resultCallback(done), work)

/** [enqueue] as the channel About sheet starts its load. */
fun MainThreadLoader.createChannelPage(done: Function1<*, *>, work: () -> Any?) = enqueue(done, work)

/** The next page of a "next" feed (comments, replies) behind [token]: ContentTask's continuation mode. */
fun ContentRepository.fetchContinuation(token: String): Any = ContentTask(this, token, 5).invoke()

/**
 * Starts a card's storyboard preview for [video]: LambdaDispatcher kind 2, the reference to this
 * method, joins the video's prefetched stream lookup and hands the result to [callback]; the value
 * is the lookup's cancel handle.
 */
fun YouTubeContentRepository.previewStoryboard(video: Any?, callback: Any?): Any? =
    LambdaDispatcher(
        2, this, YouTubeContentRepository::class.java, "previewStoryboard",
        "previewStoryboard(Ldev/prilaria/tv/content/Video;Lkotlin/jvm/functions/Function1;)Ldev/prilaria/tv/content/CancelableJob;", 2,
    ).invoke(video, callback)

private val subscriptionServices = java.util.WeakHashMap<YouTubeContentRepository, BrowseService>()
private val serviceOwners = java.util.WeakHashMap<BrowseService, ActionDispatcher>()

/**
 * The subscriptions feed as the subscriptions page and the root callbacks that finish its load
 * (ActionDispatchLambda kind 5, ActionLambda2 kind 8) read it: one BrowseService per repository
 * over the subscription owner and the subscriptions repository's list load, the same two
 * references the repository builds its SubscriptionDirectory from. Signed out, the retry a load
 * hands the sign-in prompt runs on the main thread.
 */
val YouTubeContentRepository.subscriptionService: BrowseService
    get() = synchronized(subscriptionServices) {
        subscriptionServices.getOrPut(this) {
            val owners = ActionDispatcher(
                0, this, YouTubeContentRepository::class.java, "subscriptionOwner",
                "subscriptionOwner()Ldev/prilaria/tv/content/SubscriptionDirectory\$Owner;", 22,
            )
            val loader = LambdaDispatcher(
                2, subscriptionsRepository, SubscriptionsRepository::class.java, "subscriptions",
                "subscriptions(Ldev/prilaria/tv/content/SubscriptionDirectory\$Owner;Lkotlin/jvm/functions/Function1;)Ldev/prilaria/tv/content/Cancellable;",
                7,
            )
            BrowseService(owners, { retry: Runnable -> handler.post(retry) }, loader).also { serviceOwners[it] = owners }
        }
    }

/** The owner signed in now, whom a load started now is for (null when signed out). */
fun BrowseService.requestFactory(): Owner? = synchronized(subscriptionServices) { serviceOwners[this] }?.invoke() as Owner?

/** Starts (or joins) the current owner's subscription list load; [listener] gets its Result. */
fun BrowseService.fetch(listener: (Result<Any?>) -> Unit): Cancellable = subscribe(listener)

/*
 * Names DispatchedAction calls on content.youtube's classes, each joined to the member that does
 * that work. Its kinds 18, 19 and 24 read the watch-history service (YouTubeHistoryService) under
 * a poller's names: the paused flag read from a history page is its "live" answer, and the sign-in
 * cache its tracker.
 */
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

/*
 * The player's names for the repository's account state, skip-segment loader, details load, queue
 * covers and live chat, each on the member that does that work.
 */
/** The account's state the player compares its session's owner with. */
val YouTubeContentRepository.currentVideoState: AccountSource
    get() = accounts

/** Loads a video's details; the callback gets the Result of the load. */
fun YouTubeContentRepository.loadDetails(videoId: String, callback: (Any?) -> Any?): CancelableJob =
    loadVideo(videoId) { callback(it) }

/** The shared loader that runs the skip-segment fetch off the main thread. */
val YouTubeStreamSource.segmentClient: ComponentHolder
    get() = deobfuscatorProvider

/** The queue sheet's cover loader and image store (the sheet's cards show no covers yet). */
val YouTubeContentRepository.queueLoader: CoverLoader
    get() = coverCache
val YouTubeContentRepository.queueStore: common.SharedState
    get() = imageCache

/**
 * Polls the live chat of [videoId]: the chat's key is read from the video's metadata (ActionRunner
 * kind 15), then ResultHandler fetches chat pages one after another (ActionLambda2 kind 11), each
 * after the delay the previous page asks for (the poller's DispatchTask2 kind 20), until the
 * returned poller is cancelled or a page has no continuation. [callback] gets each page's
 * messages, an empty page when the video has no chat, or the failure.
 */
fun YouTubeContentRepository.liveChat(videoId: String, callback: (Result<FilterOptions>) -> Unit): LiveChatPoller {
    val host = playerData
    val poller = LiveChatPoller(host, callback)
    poller.currentCall = host.requestExecutor.runAsync(ResultHandler(poller, host, 0)) { ActionRunner(poller, host, videoId, 15).invoke() }
    return poller
}

/** FetchCallable's name for a video's id. */
val Video.videoId: String
    get() = id
