/*
 * Packs a task selector and three untyped arguments into one Runnable, so callers can post small
 * pieces of work to a handler or executor without a separate class for each. run() switches on
 * kind, casts each argument to the type that branch expects, and does the work. The work includes
 * forwarding load results to listeners, shutting down or preparing playback sessions, refreshing
 * grid cards, delivering image and lookup results, deleting watch-next rows, resolving futures and
 * updating track-selection state. Arguments must match their kind exactly, because a mismatch only
 * shows up as a ClassCastException when the task runs. Many branches first check a cancel flag or
 * an identity match, so results posted for work that has since been replaced or cancelled are
 * dropped.
 */
package app.dispatch

import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.Log
import android.util.Pair
import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import app.collections.SparseBooleanArrayBuilder
import app.dispatch2.KeyEventRequest
import app.dispatch2.KeyEventTarget
import app.dispatch2.PlaybackResult
import app.dispatch2.PlaybackSession
import app.dispatch2.QueuedAction
import app.dispatch2.SessionRequest
import app.dispatch2.TaskBatch
import app.socket.ChannelSearchSource
import app.util.CommonUtils
import checks.Preconditions
import com.dortevo.youtubeapi.app.potokennp2.generators.PoTokenWebView
import com.dortevo.youtubeapi.app.potokennp2.generators.PoTokenWebView2
import com.dortevo.youtubeapi.app.potokennp2.generators.PoTokenWebView3
import datasource.DataSource
import dev.prilaria.tv.browse.VideoCardHolder
import dev.prilaria.tv.browse.VideoGridAdapter2
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ImageLoader
import dev.prilaria.tv.content.ListenerSet
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.ActiveFlag
import dev.prilaria.tv.content.youtube.BitmapLoadTask
import dev.prilaria.tv.content.youtube.FeedItemReader
import playback.TrackSelectionState
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.content.youtube.YouTubeHistoryService
import dev.prilaria.tv.content.ResumePoint
import dev.prilaria.tv.launcher.WatchNextStore
import dev.prilaria.tv.player.PlayerHandle as ExoHost
import dev.prilaria.tv.player.PendingSwitch
import dev.prilaria.tv.player.PlaybackController
import dev.prilaria.tv.player.PlaybackItem
import dev.prilaria.tv.player.PlayerController
import dev.prilaria.tv.player.PlayerHost
import dev.prilaria.tv.player.StandbyStreamSession
import dev.prilaria.tv.player.StreamState
import engine.EngineHolder
import engine.NodeUtils
import engine.PlaybackEvent
import formats.MediaFormat2
import formats.MediaRequest
import futures.Cancelled
import futures.Future2
import futures.FutureMapper
import futures.FutureTask2
import kotlin.jvm.internal.Ref
import lists.CueList
import lists.TrackList
import metrics.LookBehindInfo
import e9.PathParser
import pattern.PatternCompiler
import pattern.PatternNode
import pattern.PatternResult
import playback.MediaMetadata
import playback.PlaybackListenerHolder
import playback.TrackSelector
import android.media.tv.TvContract.WatchNextPrograms as ChannelProvider
import streaming.MediaSource
import threading.Tag
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs one of several small tasks; [kind] selects the task and the three
 * arguments carry its inputs.
 */
class SwitchTaskRunnable(
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?,
    val kind: Int,
) : Runnable {
    /**
     * Builds a kind-14 task, but with a different parameter order: the callback passed second is
     * stored as thirdArg, and the value passed third is stored as secondArg. For example,
     * SwitchTaskRunnable(flag, cb, result) stores firstArg=flag, secondArg=result and thirdArg=cb,
     * which is the layout branch 14 reads.
     */
    constructor(
        firstArg: AtomicBoolean,
        thirdArg: (Result<Any?>) -> Unit,
        secondArg: Any?,
    ) : this(firstArg, secondArg, thirdArg, 14)

    /**
     * The function-type casts below are unchecked, so a lambda of the wrong shape fails only when
     * it is invoked, not when it is cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind not matched below, including values above 28, reaches the final branch and is
        // treated as a failure report through a PlaybackListenerHolder.
        when (this.kind) {
            // Reports a failed load to the callback, using the index and format carried by the
            // LoadCallbackInfo. After the first cast, firstArg is smart-cast, so the second access
            // needs no cast.
            0 -> {
                (this.secondArg as LoadCallback).onFailure(
                    (this.firstArg as LoadCallbackInfo).index,
                    this.firstArg.format,
                    this.thirdArg as Exception
                )
            }
            // Success counterpart of kind 0, handing the created SessionController to the
            // callback.
            1 -> {
                (this.secondArg as LoadCallback).onSuccess(
                    (this.firstArg as LoadCallbackInfo).index,
                    this.firstArg.format,
                    this.thirdArg as SessionController
                )
            }
            2 -> {
                // Does no work on the current thread. It posts a kind-4 DispatchTask to the
                // session's handler, so the result is handled on that handler's thread.
                Tag.post(
                    (this.secondArg as PlaybackSession).handler,
                    DispatchTask(4, this.firstArg as MediaSessionStub, this.thirdArg as PlaybackResult)
                )
            }
            // Shutdown step that any number of threads may run. Restoring the pending state comes
            // first, so the player state is up to date before the queues stop.
            3 -> {
                val playbackSession = this.firstArg as PlaybackSession
                val atomicBoolean = this.secondArg as AtomicBoolean
                val countDownLatch = this.thirdArg as CountDownLatch
                val sessionState = playbackSession.pendingState
                // A null pendingState means there is nothing to restore, and the restore step is
                // skipped.
                if (sessionState != null) {
                    playbackSession.playerState.restore(sessionState)
                }
                // compareAndSet lets only the first runner quit the message queue and shut down
                // the work queue; later runners skip this.
                if (atomicBoolean.compareAndSet(false, true)) {
                    playbackSession.messageQueue.quit()
                    playbackSession.workQueue.shutdown()
                }
                // The latch is counted down on every run, including the ones that skipped
                // shutdown, so a thread waiting on it is always released.
                countDownLatch.countDown()
            }
            4 -> {
                val request = this.firstArg as KeyEventRequest
                val keyEventTarget = this.secondArg as KeyEventTarget
                val keyEvent = this.thirdArg as KeyEvent
                val session = request.session
                // If the target is the session's current one, the key event is dispatched at once.
                // Otherwise, action 8 is queued with the target's info instead of delivering the
                // event.
                if (session.isCurrentTarget(keyEventTarget)) {
                    session.dispatchKeyEvent(keyEvent, false, false)
                } else {
                    val messageQueue = session.messageQueue
                    messageQueue.enqueue(
                        1,
                        QueuedAction(messageQueue, 8),
                        keyEventTarget.info,
                        true
                    )
                }
                // Cleared on both paths, so the request no longer holds this pending delivery once
                // it has been handled.
                request.pending = null
            }
            5 -> {
                val session = this.firstArg as PlaybackSession
                val sessionRequest = this.thirdArg as SessionRequest
                // A released session is neither prepared nor given the request.
                if (!session.isReleased()) {
                    session.prepare()
                    // Runs only after prepare(), so the request is submitted against a prepared
                    // player state.
                    Preconditions.submit(session.playerState, sessionRequest)
                }
            }
            // Kinds 6 to 8 pass the receiver and two strings on to a static helper of the matching
            // class and do nothing else.
            6 -> PoTokenWebView.i(
                firstArg as PoTokenWebView,
                secondArg as String,
                thirdArg as String
            )
            7 -> PoTokenWebView2.i(
                firstArg as PoTokenWebView2,
                secondArg as String,
                thirdArg as String
            )
            8 -> PoTokenWebView3.a(
                firstArg as PoTokenWebView3,
                secondArg as String,
                thirdArg as String
            )
            // Refreshes one video card. The adapter must still be attached to this same
            // RecyclerView instance; otherwise the task does nothing.
            9 -> {
                val adapter = this.firstArg as VideoGridAdapter2
                val recyclerView = this.secondArg as RecyclerView
                val videoId = this.thirdArg as String
                if (adapter.recycler === recyclerView) {
                    val indexOfId = adapter.indexOfId(videoId)
                    // A negative index means the id is no longer in the adapter, so nothing is
                    // refreshed.
                    if (indexOfId >= 0) {
                        // Rebind the visible holder in place when possible, otherwise notify the adapter.
                        val rebindPosition =
                            if (!recyclerView.isComputingLayout && !recyclerView.hasPendingAdapterUpdates()) {
                                // Fetched only when the RecyclerView is neither computing a layout nor holding
                                // pending adapter updates; in every other case the adapter-level rebind below is
                                // used.
                                val viewHolder =
                                    recyclerView.findViewHolderForAdapterPosition(
                                        indexOfId
                                    )
                                // The holder is used only if it is a VideoCardHolder already bound
                                // to this exact index. For example, if the view at that position
                                // shows index 4 while the target is index 3, the code falls back
                                // to the adapter rebind of position 3.
                                if (viewHolder !is VideoCardHolder || viewHolder.bindingAdapterPosition != indexOfId) {
                                    indexOfId
                                } else {
                                    // getOrNull returns null when the index is past the end of
                                    // items, which also leads to the adapter rebind.
                                    val video = adapter.items.getOrNull(
                                        indexOfId
                                    ) as Video?
                                    if (video != null) {
                                        // Updates the visible card directly. The early return
                                        // skips the adapter rebind, so the card is not refreshed
                                        // twice.
                                        viewHolder.bindVideo(video, indexOfId)
                                        return
                                    }
                                    indexOfId
                                }
                            } else {
                                indexOfId
                            }
                        // Reached on every path that could not rebind the holder directly.
                        adapter.notifyItemChanged(rebindPosition, VideoGridAdapter2.PAYLOAD)
                    }
                }
            }
            10 -> {
                val key = this.firstArg as String
                val bitmap = this.secondArg as Bitmap?
                val loadSet = (this.thirdArg as ListenerSet).listeners
                // Finishes an image load: the key leaves the pending set and the active count
                // drops by one, before the result is cached.
                ImageLoader.pendingLoads.remove(key)
                ImageLoader.activeCount--
                if (bitmap == null) {
                    // A failed load (null bitmap) stores an expiry time 30000 ms ahead instead of
                    // a bitmap. For example, at uptime 100000 the stored value is 130000.
                    ImageLoader.expiryCache.put(
                        key,
                        SystemClock.uptimeMillis() + 30000L
                    )
                } else {
                    ImageLoader.memoryCache.put(key, bitmap)
                }
                // Iterates over a copy, so listeners can change the set while the loop runs. The
                // contains check skips any listener removed by an earlier callback in the same
                // pass.
                for (listener in loadSet.toList() as List<(Bitmap?) -> Unit>) {
                    if (loadSet.contains(listener)) {
                        listener.invoke(bitmap)
                    }
                }
                // Called after this load's bookkeeping is done, so the queue sees the reduced
                // active count.
                ImageLoader.drainQueue()
            }
            11 -> {
                val historyService = this.firstArg as YouTubeHistoryService
                val account = this.secondArg as SparseBooleanArrayBuilder
                val videoId = this.thirdArg as String
                // The identity check makes a result meant for an account object that has since
                // been replaced schedule nothing.
                if (historyService.cachedAccount === account) {
                    historyService.scheduleRefresh(videoId)
                }
            }
            12 -> {
                val cancelled = this.firstArg as AtomicBoolean
                val callback = this.secondArg as (Drawable?) -> Unit
                val drawable = this.thirdArg as Drawable?
                if (!cancelled.get()) {
                    callback.invoke(drawable)
                }
            }
            13 -> {
                val searchSource = this.firstArg as ChannelSearchSource
                val bitmapLoadTask = this.secondArg as BitmapLoadTask
                val bitmap = this.thirdArg as Bitmap?
                val hashMap = searchSource.loadsByKey as HashMap<Any?, Any?>
                val outer = bitmapLoadTask.listeners as MutableList<(Bitmap?) -> Unit>
                // Completes only if the map still holds this exact task for its key. A newer task
                // stored under the same key is left in place and gets no callbacks from here.
                if (hashMap[bitmapLoadTask.key] === bitmapLoadTask) {
                    hashMap.remove(bitmapLoadTask.key)
                    // remove() returns true only for an entry still in the list, so each listener
                    // gets the bitmap at most once, even if a callback changes the list.
                    for (item in outer.toList()) {
                        if (outer.remove(item)) {
                            item.invoke(bitmap)
                        }
                    }
                    // Leaves the task with no listeners once every one has been served.
                    outer.clear()
                }
            }
            14 -> {
                val cancelled = this.firstArg as AtomicBoolean
                val valueCallback = this.thirdArg as (Result<Any?>) -> Unit
                // The stored Result, success or failure, is passed to the callback unchanged
                // unless the flag was set.
                if (!cancelled.get()) {
                    valueCallback.invoke(this.secondArg as Result<Any?>)
                }
            }
            15 -> {
                // Looks up DeArrow branding for a video, only while the "dearrow" setting is on.
                val repository = this.firstArg as YouTubeContentRepository
                val videoId = this.secondArg as String
                val valueCallback = this.thirdArg as (Result<Any?>) -> Unit
                // runCatching turns every exception into a failed Result, including the
                // cancellation thrown when the setting is off. The callback therefore always
                // receives a Result.
                val result = runCatching {
                    val connection =
                        URL(standin.StandIn.route("https://sponsor.ajay.app/api/branding/$videoId")).openConnection() as HttpURLConnection
                    // Both connect and read are capped at 10000 ms, so a stalled server turns into
                    // a timeout failure rather than a blocked worker.
                    connection.connectTimeout = 10000
                    connection.readTimeout = 10000
                    try {
                        val preferences = repository.app.getSharedPreferences(
                            "appearance",
                            0
                        )
                        val contains = preferences.contains("dearrow")
                        // The setting counts as on only when the key exists and is true. A missing
                        // key gives null, which is not true, so the lookup is cancelled.
                        if ((if (contains) preferences.getBoolean(
                                "dearrow",
                                false
                            ) else null) != true
                        ) {
                            throw CancellationException()
                        }
                        // Reading responseCode sends the request. A 200 response body is parsed
                        // into a map, a 404 gives an empty map, and any other status becomes an
                        // IOException naming the code.
                        when (connection.responseCode) {
                            200 -> BufferedReader(
                                InputStreamReader(connection.inputStream, Charsets.UTF_8),
                                8192
                            ).use { reader -> FeedItemReader.readMap(reader) }
                            404 -> emptyMap<Any?, Any?>()
                            else -> throw IOException("DeArrow ${connection.responseCode}")
                        }
                    } finally {
                        // The finally block disconnects on success, on cancellation and on failure
                        // alike.
                        connection.disconnect()
                    }
                }
                val error = result.exceptionOrNull()
                // Only real failures are logged. A cancellation still reaches the callback as a
                // failed Result, but without a log line.
                if (error != null && error !is CancellationException) {
                    Log.w("PrilaRiaSource", "DeArrow lookup failed: ${error.javaClass.simpleName}")
                }
                // The Result goes back through a kind-23 DispatchTask posted to the repository's
                // handler, so the callback runs on that handler's thread.
                repository.handler.post(DispatchTask(23, valueCallback, result))
            }
            16 -> {
                val activeFlag = this.firstArg as ActiveFlag
                val imageLoader = this.secondArg as dev.prilaria.tv.content.youtube.ImageLoader
                val loadTask = this.thirdArg as com.dortevo.youtubeapi.app.potokennp2.generators.ThumbnailLoadTask
                // A cancelled flag stops the load task from ever reaching the executor.
                if (!activeFlag.cancelled) {
                    imageLoader.executor.execute(loadTask)
                }
            }
            17 -> {
                val store = this.firstArg as WatchNextStore
                val firstKey = this.secondArg as String
                val secondKey = this.thirdArg as String
                // Deletes every watch-next row that matches the two keys, one row at a time by id.
                try {
                    val query = store.resolver.query(
                        ChannelProvider.CONTENT_URI,
                        WatchNextStore.PROJECTION,
                        null as String?,
                        null as Array<String>?,
                        null as String?
                    )
                    // A null cursor from query() means there are no rows to scan.
                    if (query != null) {
                        query.use { cursor ->
                            while (store.moveToMatch(cursor, firstKey, secondKey)) {
                                store.resolver.delete(
                                    ContentUris.withAppendedId(
                                        ChannelProvider.CONTENT_URI,
                                        cursor.getLong(0)
                                    ), null, null
                                )
                            }
                        }
                    }
                } catch (e: RuntimeException) {
                    // Any RuntimeException from the query or delete is logged and not rethrown, so
                    // this runnable never fails its caller's thread.
                    WatchNextStore.logFailure(e)
                }
            }
            18 -> {
                val cancelled = this.firstArg as Ref.BooleanRef
                val callback = this.secondArg as (ResumePoint?) -> Unit
                val resumePoint = this.thirdArg as ResumePoint?
                if (!cancelled.element) {
                    callback.invoke(resumePoint)
                }
            }
            19 -> {
                val controller = this.firstArg as PlaybackController
                val releaseTask = this.secondArg as Ref.ObjectRef<*>
                val exoHost = this.thirdArg as ExoHost
                // currentPrefetch is cleared only if its second element is this very release task,
                // so a newer pending release is kept.
                val pending = controller.currentPrefetch
                val runnable = if (pending != null) pending.second as Runnable? else null
                if (runnable === releaseTask.element as Runnable) {
                    controller.currentPrefetch = null
                }
                // The host is released whether or not the pending entry matched.
                exoHost.release()
            }
            20 -> {
                val controller = this.firstArg as PlayerController
                val player = this.secondArg as StandbyStreamSession
                val event = this.thirdArg as PlaybackEvent
                val qualitySwitcher = controller.qualitySwitcher
                val label = event.label()
                val pendingSwitch = qualitySwitcher.pendingSwitch as PendingSwitch?
                if ((if (pendingSwitch != null) pendingSwitch.owner as StandbyStreamSession? else null) === player) {
                    qualitySwitcher.keepCurrentQuality(label)
                }
            }
            21 -> {
                val controller = this.firstArg as PlayerController
                val playbackItem = this.secondArg as PlaybackItem
                val reason = this.thirdArg as String
                val qualitySwitcher = controller.qualitySwitcher
                val playerHost = qualitySwitcher.host as PlayerHost
                // Handles the failure only if this item is still the candidate. A failure from an
                // older candidate is not logged and changes nothing.
                if (qualitySwitcher.candidate as PlaybackItem === playbackItem) {
                    Log.w("PrilaRiaPlayer", "Quality preload failed: $reason")
                    val streamSelectState = qualitySwitcher.request as StreamState?
                    if (streamSelectState != null) {
                        // The request is marked busy before the candidate is released.
                        streamSelectState.busy = true
                    }
                    qualitySwitcher.releaseCandidate()
                    val errorKind = qualitySwitcher.cachedStream as ErrorKind?
                    if (errorKind != null) {
                        // A failure is reported to the host only when an ErrorKind is cached.
                        CommonUtils.reportFailure(playerHost, errorKind)
                    }
                }
            }
            // Passes the request and format on to the MediaSource.
            22 -> (this.firstArg as MediaSource).handle(
                this.secondArg as MediaRequest,
                this.thirdArg as MediaFormat2
            )
            23 -> {
                ((this.firstArg as PathParser).delegate as DataSource).load(
                    this.secondArg as EngineHolder,
                    this.thirdArg as MediaMetadata
                )
            }
            24 -> {
                val compiler = this.firstArg as PatternCompiler
                val patternNode = this.secondArg as PatternNode
                val patternResult = this.thirdArg as PatternResult
                // Measures the look-behind group. Only a bounded result is accepted; otherwise
                // compilation fails with the compiler's error.
                val lookBehindInfo = LookBehindInfo(1, 0.toByte())
                patternNode.measure(lookBehindInfo)
                if (!lookBehindInfo.bounded) {
                    throw compiler.error("Look-behind group does not have an obvious maximum length")
                }
                // Both lengths come from the same measurement, so they stay consistent with each
                // other.
                patternResult.maxLength = lookBehindInfo.maxLength
                patternResult.minLength = lookBehindInfo.minLength
            }
            25 -> {
                val futureTask2 = this.firstArg as FutureTask2
                val future2 = this.secondArg as Future2
                val futureMapper = this.thirdArg as FutureMapper
                val value = try {
                    // Reads the source result without waiting; each way it can fail completes the
                    // target future instead of throwing.
                    Preconditions.getNow(futureTask2)
                } catch (e: CancellationException) {
                    // Cancellation of the source cancels the target without a value or an
                    // exception.
                    future2.cancel(false)
                    return
                } catch (e: ExecutionException) {
                    // Unwraps ExecutionException so the target carries the original cause when
                    // there is one.
                    future2.setException(if (e.cause != null) e.cause!! else e)
                    return
                } catch (e: RuntimeException) {
                    future2.setException(e)
                    return
                } catch (e: Error) {
                    future2.setException(e)
                    return
                }
                // Runs the mapper only after a value was read. Anything the mapper throws,
                // including Errors, fails the target instead of escaping.
                try {
                    future2.set(futureMapper.apply(value))
                } catch (e: Throwable) {
                    future2.setException(e)
                }
            }
            26 -> {
                val future2 = this.firstArg as Future2
                val task = this.secondArg as DispatchTask
                val taskBatch = this.thirdArg as TaskBatch
                try {
                    // A cancelled future skips the task entirely. If the task throws, the future
                    // fails and is not completed with the batch.
                    if (future2.state !is Cancelled) {
                        task.run()
                        future2.complete(taskBatch)
                    }
                } catch (e: Throwable) {
                    future2.setException(e)
                }
            }
            27 -> {
                val selector = this.firstArg as TrackSelector
                val trackList = this.secondArg as TrackList
                val readingFormat = this.thirdArg as MediaFormat2?
                val trackSelection = selector.selection
                val tracks = trackList.tracks()
                val monitor = trackSelection.queueState
                val detail = trackSelection.player
                // The queue is replaced with the new tracks. When the list is not empty, the first
                // track becomes the playing format and readingFormat becomes the reading format.
                monitor.queue = CueList.of(tracks)
                if (!tracks.isEmpty()) {
                    monitor.playing = tracks[0] as MediaFormat2
                    readingFormat!!
                    monitor.reading = readingFormat
                }
                // The current track is computed only when none is set, so an existing choice
                // survives a new track list.
                if (monitor.current as MediaFormat2? == null) {
                    monitor.current = TrackSelectionState.findCurrent(
                        detail,
                        monitor.queue as CueList<MediaFormat2>?,
                        monitor.playing as MediaFormat2?,
                        monitor.period as NodeUtils
                    )
                }
                // Runs last, after queue, playing, reading and current are all updated.
                monitor.refreshSelection(detail.currentState())
            }
            28 -> {
                val holder = this.firstArg as PlaybackListenerHolder
                val pair = this.secondArg as Pair<*, *>
                val sessionController = this.thirdArg as SessionController
                // The pair carries the index first and the format second, and both are passed with
                // the controller to the owner's listener as a success.
                holder.owner.listener.onSuccess(
                    pair.first as Int,
                    pair.second as MediaFormat2,
                    sessionController
                )
            }
            else -> {
                // Failure counterpart of kind 28, passing the same pair fields and the exception
                // to onFailure.
                val holder = this.firstArg as PlaybackListenerHolder
                val pair = this.secondArg as Pair<*, *>
                val exception = this.thirdArg as Exception
                holder.owner.listener.onFailure(
                    pair.first as Int,
                    pair.second as MediaFormat2,
                    exception
                )
            }
        }
    }
}

/** The task DispatchTask 18 posts with a decoded image: kind 10 of this class. */
typealias CallbackTask = SwitchTaskRunnable
