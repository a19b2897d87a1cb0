/* Names that browse's callbacks (BrowseTask, BrowseTask2) call on content.youtube classes, joined to their existing members. */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.content.SerialTaskRunner
import dev.prilaria.tv.player.PlaybackSnapshot
import okhttp3.Call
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

@Suppress("UNCHECKED_CAST")
fun MainThreadLoader.submit(done: Function1<*, *>, task: () -> Unit) =
    runAsync(done as (Any?) -> Any?) { task(); Result.success(Unit) }

/** Runs [work] on the loader's worker and posts its Result (a thrown error as a failure) to [done]. */
@Suppress("UNCHECKED_CAST")
fun MainThreadLoader.enqueue(done: Function1<*, *>, work: () -> Any?) =
    runAsync(done as (Any?) -> Any?) { Result.success(work()) }

/** The next page of a "next" feed (comments, replies) behind [token]: ContentTask's continuation mode. */
fun ContentRepository.fetchContinuation(token: String): Any = ContentTask(this, token, 5).invoke()
