/*
 * Runs one of four deferred jobs chosen by kind, casting owner and first to fourth to the types
 * that job expects. Kinds 0 and 1 restart or finish a RetryingLoader job. Kind 2 resolves a video
 * stream and posts the result to the host handler. Any other kind reads a watch-next resume point
 * from a content provider and posts it to the store's main handler.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import dev.prilaria.tv.ActionDispatchLambda
import dev.prilaria.tv.content.CacheEntry2
import dev.prilaria.tv.content.GuVideoStoreDb
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.launcher.ResumePoint
import dev.prilaria.tv.launcher.WatchNextStore

/** Zadanie wybierane wedlug [kind]; pozostale pola sa argumentami tego zadania. */
internal class TaskRunnable(
    val owner: Any?,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int,
) : Runnable {
    /** The lounge session of the connection a kind 1 task carries as its owner (read by the lounge stream's callback). */
    val session: LoungeSession get() = (owner as RetryingLoader).lounge


    /**
     * Builds a kind 2 task with session as owner and timings, host, video and namespace as first
     * to fourth.
     */
    constructor(
        session: dev.prilaria.tv.content.StreamLookups.Lookup,
        query: String?,
        timings: ResolveTimings,
        host: YoutubeHost,
        video: Video,
        namespace: SqlNamespace,
    ) : this(session, timings, host, video, namespace, 2)

    override fun run() {
        when (kind) {
            0 -> {
                val loader = owner as RetryingLoader
                val job = first as okhttp3.Call
                val backoff = second as Backoff
                val request = third as LoadRequest
                @Suppress("UNCHECKED_CAST")
                val items = fourth as ArrayList<Any?>
                // Ponowienie tylko dla wciaz biezacego zadania
                if (loader.isActive() && loader.currentJob === job) {
                    // A restart begins from a fresh 1000 ms backoff and attempt zero.
                    backoff.delayMs = 1000L
                    loader.attempt = 0
                    loader.start(request, items)
                }
            }
            1 -> {
                val loader = owner as RetryingLoader
                val job = first as okhttp3.Call
                val value = second
                val onEmpty = third as () -> Any?
                val onValue = fourth as (Any?) -> Any?
                if (loader.isActive()) {
                    // The finished job leaves loader.jobs before its callback runs; an inactive
                    // loader drops the value and leaves the job listed.
                    loader.jobs.remove(job)
                    if (value == null) {
                        onEmpty()
                    } else {
                        onValue.invoke(value)
                    }
                }
            }
            2 -> {
                val session = owner as GuVideoStoreDb
                val timings = first as ResolveTimings
                val host = second as YoutubeHost
                val video = third as Video
                val namespace = fourth as SqlNamespace
                val result: Result<LookupResult> = try {
                    // YoutubeHost.guLock serializes resolution across tasks, and an inactive
                    // session returns before touching the host.
                    synchronized(YoutubeHost.guLock) {
                        if (!session.active) return
                        host.debugListener = session
                        // debugListener points at this session only during resolveStream, and
                        // finally clears it even when resolution throws. A null result ends the
                        // task with nothing posted.
                        try {
                            host.resolveStream(video, namespace, session, timings)
                        } finally {
                            host.debugListener = null
                        } ?: return
                    }
                } catch (e: Exception) {
                    // Nieaktualna sesja nie dostaje wyniku
                    if (!session.active) return
                    // Failures are converted through toSourceError and delivered like any other
                    // Result.
                    Result.failure(YouTubeResponseParser.toSourceError(e))
                }

                val candidate = result.getOrNull()?.candidate
                if (candidate != null) {
                    (candidate.k as MediaItemFormatInfo).clientInfo?.clientName
                }
                // Elapsed time is the clock reading minus timings.startTime, e.g. 1500 - 1200
                // gives total=300ms.
                val elapsedTotal = "total=" + (ElapsedRealtimeSource2() - timings.startTime) + "ms"
                val marks = timings.marks as List<*>
                if (marks.isNotEmpty()) {
                    marks.joinToString(" ", postfix = " " + elapsedTotal, transform = { YoutubeMappingFunction(7)(it) as CharSequence })
                }

                // Playable means a candidate exists whose cache entry is not live content and has
                // a videoId.
                var isPlayable = false
                if (candidate != null) {
                    val entry = candidate.l as dev.prilaria.tv.content.StreamInfo
                    if (!entry.isLiveContent && entry.videoId != null) {
                        isPlayable = true
                    }
                }

                // Posted for both success and failure, with the playable flag passed next to the
                // Result.
                host.handler.post(LoadResultRunnable(host, namespace, session, result, isPlayable))
            }
            else -> {
                val store = owner as WatchNextStore
                val videoId = first as String
                val idPrefix = second as String
                val cancelled = third as kotlin.jvm.internal.Ref.BooleanRef
                val callback = fourth as ActionDispatchLambda
                var resumePoint: ResumePoint? = null
                try {
                    // A null cursor leaves resumePoint null; otherwise use closes the cursor after
                    // reading.
                    val cursor = store.contentResolver.query(WatchNextStore.WATCH_NEXT_URI, WatchNextStore.PROJECTION, null, null, null)
                    if (cursor != null) {
                        resumePoint = cursor.use {
                            // Only a row matching videoId and idPrefix with a nonzero column 4 is
                            // considered.
                            if (store.matches(it, videoId, idPrefix) && it.getInt(4) != 0) {
                                val durationMs = it.getLong(7)
                                val positionMs = it.getLong(8)
                                // Wznawiamy tylko dluzsze filmy obejrzane czesciowo, nie do konca
                                val resumeAt: Int? =
                                    if (180001L <= durationMs && durationMs < 2147483648L && positionMs >= 30000L) {
                                        // Duration must exceed 180000 ms and stay below 2^31,
                                        // position must be at least 30000 ms and more than 10
                                        // whole seconds before the end. With a duration of 600000
                                        // ms, a position of 300000 resumes at 300000, while 595000
                                        // fails because 595 < 590 is false. Passing these checks
                                        // means position is below duration, so toInt keeps its
                                        // value.
                                        if (positionMs / 1000 < durationMs / 1000 - 10) positionMs.toInt() else null
                                    } else {
                                        null
                                    }
                                if (resumeAt != null) {
                                    val title = it.getString(5) ?: ""
                                    val description = it.getString(6) ?: ""
                                    // The provider id minus idPrefix becomes the path, and the
                                    // duration is passed in whole seconds.
                                    val path = WatchNextStore.readProviderId(it).substring(idPrefix.length)
                                    ResumePoint(
                                        Video(videoId, title, description, path, (durationMs / 1000).toInt()),
                                        resumeAt,
                                    )
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                        }
                    }
                } catch (e: RuntimeException) {
                    // A RuntimeException is logged, and the callback still receives a null resume
                    // point.
                    store.logQueryFailure(e)
                }
                // Reached after a found point, no match, a null cursor or a logged failure alike.
                store.mainHandler.post { if (!cancelled.element) callback(resumePoint) }
            }
        }
    }
}

// The stream lookup task's parts under the names its constructor takes them by.
internal typealias StreamLookupTask = TaskRunnable
typealias ResolveTimings = PhaseTimer
typealias SqlNamespace = LookupOwner
/** The lounge connection, whose finished calls a kind 1 task drops before handing on the result. */
typealias RetryingLoader = LoungeConnection
/** The lounge session whose reconnect delay a restart resets (1000 ms, its session-form start). */
typealias Backoff = LoungeSession
/** The screen whose back channel a kind 0 task reopens. */
typealias LoadRequest = LoungeScreen
