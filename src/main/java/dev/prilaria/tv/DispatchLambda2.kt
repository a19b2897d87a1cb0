/*
 * Routes two-argument callbacks to one of eleven behaviours chosen by the integer selector. Each
 * behaviour casts the captured object and both arguments to the types it expects, so a wrong type
 * fails with ClassCastException. Mode 0 places a video in an up-next list or in the live playback
 * queue. Modes 4 and 5 start channel lookups and return a job. Mode 9 and the fallback find the
 * next delimiter and report its start and length. The rest forward their arguments to a listener,
 * a view or a stream.
 */
package dev.prilaria.tv

import android.view.View
import callbacks.CallbackRelay
import dev.prilaria.tv.account.SignInPage
import dev.prilaria.tv.browse.BrowseView
import dev.prilaria.tv.browse.CancellableChain
import dev.prilaria.tv.browse.ChannelPage
import dev.prilaria.tv.browse.allowDelay
import dev.prilaria.tv.browse.ControlsOverlay
import dev.prilaria.tv.browse.FeedAdapter
import dev.prilaria.tv.browse.MetadataOwner
import dev.prilaria.tv.browse.RemoveListenerJob
import dev.prilaria.tv.browse.ThumbnailCardAdapter
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ContentPair
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.Notification
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.youtube.ChannelAboutController
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.player.PlaybackQueue
import dev.prilaria.tv.player.TrackSelectionState
import dev.prilaria.tv.player.baseItems
import dev.prilaria.tv.player.cachedItems
import dev.prilaria.tv.player.editable
import dev.prilaria.tv.player.isQueued
import dev.prilaria.tv.player.pager
import dev.prilaria.tv.player.playbackQueue
import dev.prilaria.tv.player.position
import dev.prilaria.tv.player.queueShown
import dev.prilaria.tv.player.queued
import dev.prilaria.tv.player.refreshQueue
import dev.prilaria.tv.player.selection
import dev.prilaria.tv.player.dismissed
import dev.prilaria.tv.browse.cache
import dev.prilaria.tv.browse.currentState
import dev.prilaria.tv.browse.handle
import dev.prilaria.tv.browse.listener
import dev.prilaria.tv.browse.load
import dev.prilaria.tv.browse.loader
import dev.prilaria.tv.browse.onMove
import dev.prilaria.tv.browse.paused
import dev.prilaria.tv.browse.pendingJob
import dev.prilaria.tv.browse.render
import dev.prilaria.tv.browse.section
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

// Two-argument callbacks of several kinds; [i] selects the behaviour and [obj] is the captured receiver.
class DispatchLambda2(val i: Int, val obj: Any?) : (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        t1: Any?,
        t2: Any?
    ): Any? {
        when (i) {
            0 -> {
                // Mode 0 returns true when the video was placed. It returns false when the live
                // queue belongs to another account or when the video is already the current item.
                val activity: MainActivity = obj as MainActivity
                val video: Video = t1 as Video
                val atFront: Boolean = t2 as Boolean

                // Throws IllegalStateException when the activity has no player.
                val player = checkNotNull(activity.player)
                val videoId = video.id
                val activeId: String? = player.repository.accountStore.current()?.id
                val session = player.queue
                // With no live queue, the video goes into the per-account list, and any earlier
                // copy is removed first so it appears only once. Example: [A, B, C] with video B
                // and atFront false becomes [A, C], then [A, C, B].
                if (session == null) {
                    val presenter = player.pendingQueue
                    val list: ArrayList<Video> = presenter.listFor(activeId)
                    val idx = list.indexOfFirst { it.id == videoId }
                    if (idx >= 0) list.removeAt(idx)
                    val insertAt = if (atFront) 0 else list.size
                    list.add(insertAt, video)
                    presenter.onChanged(true)
                    return true
                }
                // A queue started under another account is left untouched.
                if (session.owner != activeId) return false
                val queue: PlaybackQueue = session.playbackQueue as PlaybackQueue
                val selection: TrackSelectionState = queue.selection as TrackSelectionState
                queue.refresh()
                if (videoId == (queue.current as Video).id) return false
                // playing starts at the slot after the current item. When atFront is true, the new
                // video goes exactly there.
                var playing = queue.nextIndex()
                if (!atFront) {
                    // Keep the new item behind the ones already queued by hand.
                    val src = queue.items()
                    while (playing < src.size && selection.isQueued(src[playing].id)) playing++
                }
                var playingIdx = -1
                for ((index, item) in queue.items().withIndex()) if (item.id == videoId) { playingIdx = index; break }
                // If the video already sits before the current position, removing it shifts the
                // current item one slot left. The position is lowered so it still points at the
                // same item.
                if (playingIdx >= 0 && playingIdx < queue.position) queue.position--
                val snap = queue.baseItems()
                selection.dismissed?.remove(videoId)
                val working: ArrayList<Video> = selection.editable(snap)
                val idx = working.indexOfFirst { it.id == videoId }
                if (idx >= 0) working.removeAt(idx)
                // Removing an earlier copy that sat before the target slot shifts later items
                // left, hence playing - 1. Example: [A, B, C, D] with playing 3 and video B at
                // index 1: removal gives [A, C, D], and B goes in at 2, giving [A, C, B, D].
                working.add(if (idx in 0..<playing) playing - 1 else playing, video)
                // Marks the video as hand-queued, so a later non-front insert steps past it in the
                // loop above.
                selection.queued[videoId] = true
                if (queue.pager != null) queue.cachedItems = queue.items()
                player.updateNavButtons(true)
                if (player.queueShown) player.refreshQueue()
                return true
            }
            1 -> {
                val adapter: FeedAdapter = obj as FeedAdapter
                val video: Video = t1 as Video
                val card: View = t2 as View
                // Forwards the click only when a listener is set; otherwise nothing happens.
                adapter.onItemClick?.invoke(video, card)
                return Unit
            }
            2 -> {
                val adapter: ThumbnailCardAdapter = obj as ThumbnailCardAdapter
                val notification: Notification = t1 as Notification
                val card: View = t2 as View
                adapter.onItemClick?.invoke(notification, card)
                return Unit
            }
            3 -> {
                val view: View = obj as View
                val task: Runnable = t1 as Runnable
                val delayMs: Long = t2 as Long
                // Posts the runnable to run on the view after delayMs milliseconds.
                view.postDelayed(task, delayMs)
                return Unit
            }
            4 -> {
                val page: ChannelPage = obj as ChannelPage
                val done = t2 as (Any?) -> Any?
                if (!page.handle.isBlank()) {
                    return page.loader.load(page.handle, CallbackRelay(8, page, done))
                }
                val channelId = page.channelId
                // With neither handle nor id, the failure is reported to done at once and a job
                // object is still returned, so callers always get a job.
                if (channelId == null) {
                    done(Result.failure<Any?>(ContentException(ErrorKind.UNAVAILABLE)))
                    return ControlsOverlay(0)
                }
                val holder = Ref.ObjectRef<Any?>()
                val cache = page.cache
                val callback = LookupAttempts(page, holder, done, 3)
                val store = cache.store
                // A cached channel is delivered synchronously, before this call returns.
                val cached = store.loaded[channelId]
                val job: CancelableJob
                if (cached != null) {
                    callback.invoke(Result.success(cached))
                    job = ControlsOverlay(0)
                } else {
                    // Join a lookup already in flight for this channel, or start waiting for a new one.
                    val waiting = (store.pending as HashMap<String, MutableList<Any?>>)[channelId]
                    if (waiting != null) {
                        waiting.add(callback)
                        job = RemoveListenerJob(5, waiting, callback)
                    } else {
                        val list = arrayListOf<Any?>(callback)
                        // The new list is registered under the channel id, so later calls for the
                        // same id find it in pending and join it.
                        store.putPending(channelId, list)
                        job = RemoveListenerJob(6, list, callback)
                    }
                }
                return CancellableChain(job, holder, 0)
            }
            5 -> {
                val page: SignInPage = obj as SignInPage
                val done = t2 as (Any?) -> Any?
                val key: String? = page.key as String?
                val repository: LoadState = page.repository as LoadState
                val callback = LookupAttempts(key, page, done, 4)
                val mediaItems = (repository as YouTubeContentRepository).mediaItems
                return mediaItems.requests.perform(callback, ChannelAboutController(mediaItems, 2))
            }
            6 -> {
                val owner: MetadataOwner = obj as MetadataOwner
                val changed: Channel = t1 as Channel
                val allowDelay: Boolean = t2 as Boolean
                // Only changes to the owner's own channel matter; other channels are ignored. Any
                // pending job is cancelled and cleared before the new delay flag is stored, and
                // the view is redrawn now unless the owner is paused.
                if (changed.id == owner.channel.id) {
                    owner.pendingJob?.cancel()
                    owner.pendingJob = null
                    owner.allowDelay = allowDelay
                    if (!owner.paused) owner.render(owner.currentState())
                }
                return Unit
            }
            7 -> {
                val view: BrowseView = obj as BrowseView
                val from: ContentPair = t1 as ContentPair
                val to: ContentPair = t2 as ContentPair
                // Reports the move together with the id of this view's section.
                view.listener.onMove(view.section.id, from, to)
                return Unit
            }
            8 -> {
                val stream: ByteArrayOutputStream = obj as ByteArrayOutputStream
                val buffer: ByteArray = t1 as ByteArray
                val length: Int = t2 as Int
                // Only the first length bytes of the buffer are written, so a partly filled buffer
                // can be passed.
                stream.write(buffer, 0, length)
                return Unit
            }
            9 -> {
                val delimiters: List<String> = obj as List<String>
                val sequence: CharSequence = t1 as CharSequence
                val startIndex: Int = t2 as Int
                val found: Pair<Int, String>? = run {
                    // With a single delimiter, a plain case-sensitive indexOf is enough, and a
                    // negative result becomes null.
                    if (delimiters.size == 1) {
                        val single: String = delimiters.single()
                        val index = sequence.indexOf(single, startIndex, false)
                        return@run if (index < 0) null else index to single
                    }
                    // A negative start is clamped to 0. The range runs through sequence.length
                    // inclusive, a position where only an empty delimiter can match.
                    val indices = (if (startIndex < 0) 0 else startIndex)..sequence.length
                    if (sequence is String) {
                        for (index in indices) {
                            // At each position the first delimiter in list order that matches
                            // wins, so order matters. With ["ab", "a"] and "xab" from 0, the
                            // result is index 1 with "ab"; with ["a", "ab"], it is index 1 with
                            // "a".
                            val matched = delimiters.firstOrNull {
                                it.regionMatches(0, sequence, index, it.length, false)
                            }
                            if (matched != null) return@run index to matched
                        }
                    } else {
                        for (index in indices) {
                            val matched = delimiters.firstOrNull {
                                it.regionMatches(0, sequence, index, it.length, false)
                            }
                            if (matched != null) return@run index to matched
                        }
                    }
                    // If no delimiter matches at any position, the result is null.
                    null
                }
                // Reports where the delimiter starts and how long it is.
                return found?.let { it.first to it.second.length }
            }
            else -> {
                val delimiters: CharArray = obj as CharArray
                val sequence: CharSequence = t1 as CharSequence
                val startIndex: Int = t2 as Int
                // Any single character matches, case-sensitively, so the reported length is always
                // 1; no match returns null.
                val index = sequence.indexOfAny(delimiters, startIndex, false)
                return if (index < 0) null else index to 1
            }
        }
    }
}
