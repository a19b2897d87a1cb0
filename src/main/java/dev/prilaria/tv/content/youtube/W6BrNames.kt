/* Names that browse's callbacks (BrowseTask, BrowseTask2) call on content.youtube classes, joined to their existing members. */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.ActionDispatcher
import dev.prilaria.tv.ActionLambda2
import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.LambdaDispatcher
import dev.prilaria.tv.content.BrowseService
import dev.prilaria.tv.content.Cancellable
import dev.prilaria.tv.content.Owner
import dev.prilaria.tv.content.PlaylistAccess
import dev.prilaria.tv.content.SerialTaskRunner
import dev.prilaria.tv.player.PlaybackSnapshot
import okhttp3.Call
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import support.MainThreadLoader

// BrowseTask2 kind 3 (the state post's reply, LoungeConnection.sendPendingState): the screen's
// post offset grows by the number of requests in the posted form, and the posted state becomes
// the last one sent while remotes are connected.
var LoungeScreen.elapsedMs: Long
    get() = offset
    set(value) { offset = value }
val LoungeScreen.events: HashSet<String> get() = remoteIds
var LoungeScreen.lastItem: PlaybackSnapshot?
    get() = lastState
    set(value) { lastState = value }
val Report.durationMs: Int get() = count

// The connection's send state: the in-flight flag, the back channel the post captured, the calls
// clearCalls cancels, the stream reopening (with back-off) and the queued state.
var LoungeConnection.busy: Boolean
    get() = sending
    set(value) { sending = value }
var LoungeConnection.currentCall: Call?
    get() = backChannel
    set(value) { backChannel = value }
val LoungeConnection.calls: HashSet<Call> get() = activeCalls
fun LoungeConnection.scheduleNext() = scheduleRetry()
fun LoungeConnection.hasQueued(): Boolean = pendingState != null
fun LoungeConnection.send(screen: LoungeScreen) = sendPendingState(screen)

// BrowseTask kind 4/2 (removing a video from watch history): without an account the guest
// history takes the removal, as PlaybackController writes to it only while no account is selected;
// a signed-in removal runs on the shared loader, which posts its Result on the main thread.
fun YouTubeHistoryService.canUseLocal(owner: String?): Boolean =
    owner == null && YouTubeSignInService.instance().selectedAccount == null
val YouTubeHistoryService.localHistory: SerialTaskRunner get() = config
val YouTubeHistoryService.runner: MainThreadLoader get() = sessionStore

fun MainThreadLoader.submit(done: Function1<*, *>, task: () -> Unit) = runAsyncSupplier(resultCallback(done), task)

/** Runs [work] on the loader's worker and posts its Result (a thrown error as a failure) to [done]. */
fun MainThreadLoader.enqueue(done: Function1<*, *>, work: () -> Any?) = runAsyncSupplier(resultCallback(done), work)

/** [enqueue] as the channel About sheet starts its load. */
fun MainThreadLoader.createChannelPage(done: Function1<*, *>, work: () -> Any?) = enqueue(done, work)

/** The next page of a "next" feed (comments, replies) behind [token]: ContentTask's continuation mode. */
fun ContentRepository.fetchContinuation(token: String): Any = ContentTask(this, token, 5).invoke()

// The account actions. Subscribe and feedback go through an ActionsRequester over the
// repository's data client; watch later, playlist membership and the save-to-playlist choices go
// through the playlists repository; create and rename through PlaylistEditor. Every request runs
// on the shared loader, which posts its Result on the main thread, and checks the account again
// under the sign-in lock before it sends anything.
val YouTubeContentRepository.subscriptionClient: ActionsRequester get() = ActionsRequester(playlists.dataClient)
val YouTubeContentRepository.feedback: ActionsRequester get() = subscriptionClient
val YouTubeContentRepository.library: PlaylistsRepository get() = playlists
val YouTubeContentRepository.actions: PlaylistsRepository get() = playlists
val YouTubeContentRepository.playlistEditor: PlaylistEditor get() = PlaylistEditor(this)
val YouTubeContentRepository.playlistCreator: PlaylistEditor get() = playlistEditor

fun ActionsRequester.authToken(): String? = AccountKeys.keyFor(YouTubeSignInService.instance().selectedAccount)

/** Where the requester's requests run: the shared loader of the repository whose data client it reads. */
val ActionsRequester.executor: LoaderRequests
    get() = LoaderRequests((retrofitProvider as DispatchSupplier).repository.playlists.worker)
val ActionsRequester.client: ActionsRequester get() = this

/**
 * Runs [task] on the requester's queue and hands its Result to [done]; a task that takes the
 * load's CancellationToken gets a fresh one.
 */
@Suppress("UNCHECKED_CAST")
fun ActionsRequester.enqueue(done: Function1<*, *>, task: Any): CancelFlag? {
    val run: () -> Any? = if (task is Function0<*>) {
        task as () -> Any?
    } else {
        { (task as (Any?) -> Any?)(CancellationToken(AtomicBoolean(), 0L)) }
    }
    return executor.enqueue(done, run) as CancelFlag?
}

/** Runs [task] (a plain task, or one that takes the load's CancellationToken) and hands its Result to [done]. */
@Suppress("UNCHECKED_CAST")
fun LoaderRequests.enqueue(done: Function1<*, *>, task: Any): CancelFlag =
    if (task is Function0<*>) perform(done, task as () -> Any?) else fetch(done, task as (Any?) -> Any?)

/** A history removal on the shared loader: [task] runs off the main thread and [done] gets its Result. */
fun LoaderRequests.submit(done: Function1<*, *>, task: () -> Unit): CancelFlag = perform(done, task)

/** Adds [videoId] to [playlistId] or removes it (watch later is "WL"), for the current account. */
fun PlaylistsRepository.editPlaylist(playlistId: String, videoId: String, add: Boolean, done: Function1<*, *>): CancelFlag =
    requests.perform(done, PlaylistSyncTask(accountIdProvider(), false, playlistId, this, PlaylistEditTask(this, videoId, if (add) 0 else 1)))

/** The account's playlists, each marked whether it holds [videoId] (ActionLambda2 kind 18). */
fun PlaylistsRepository.playlistChoices(videoId: String, done: Function1<*, *>): CancelFlag =
    requests.fetch(done, ActionLambda2(dataClient.repository.subscriptionClient, videoId as Any?, accountIdProvider() as Any?, 18))

// The playlist menu's access lookup, save and removal (PlaylistSyncTask) read the playlist page
// through PlaylistSaveStateFetcher, built over the account id (DispatchSupplier 0), the shared
// loader and the data client.
val YouTubeContentRepository.playlistsRepository: PlaylistSaveStateFetcher
    get() = PlaylistSaveStateFetcher(DispatchSupplier(this, 0), playlists.worker, playlists.dataClient)
val PlaylistSaveStateFetcher.cacheStore: MainThreadLoader get() = cachePaths

fun PlaylistsRepository.access(playlistId: String): PlaylistAccess =
    dataClient.repository.playlistsRepository.accessOf(playlistId)
fun PlaylistsRepository.tokenProvider(): String? = accountIdProvider() as String?
val PlaylistsRepository.executor: MainThreadLoader get() = worker

/** Runs [task] with the load's CancellationToken and hands its Result to [done]. */
fun MainThreadLoader.launch(done: Function1<*, *>, task: (Any?) -> Any?): CancelFlag = runAsync(resultCallback(done), task)

/** The signed-in account read so that its revision did not change meanwhile, or null. */
fun AccountSource.get(): VideoOwner? = stableVersion()?.let { VideoOwner(it, currentId()) }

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
