/*
 * Runs one of two deferred jobs chosen by kind, casting the untyped holder, request and task
 * values to the types that branch needs. Kind 0 returns a Video for an owner whose cache is
 * enabled. It either waits on an existing FutureTask until the deadline timeMs or starts a new
 * load on the repository's serial executor. Any other kind compares the current playback entry's
 * video id with the given id and seeks the preview row only when they match and the row is
 * showing.
 */
package dev.prilaria.tv.content.youtube

import android.os.SystemClock
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.MultiTaskCallable
import dev.prilaria.tv.player.PlayerMenuController
import dev.prilaria.tv.ui.UiSession
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

// kind 0 waits for a video until timeMs (elapsed realtime); any other kind seeks the preview row to timeMs
class FetchCallable(
    val holder: Any?,
    val request: Any?,
    val task: Any?,
    val timeMs: Long,
    val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val container = holder as UiContainer
                val owner = request as MetadataOwner
                val pending = task as FutureTask<*>?
                if (!container.cacheProvider.isEnabledFor(owner)) return null

                if (pending != null) {
                    val start = SystemClock.elapsedRealtime()
                    // timeMs is an absolute elapsed-realtime deadline, so remaining is how far
                    // away it is. For example, a deadline of 5000 at a current time of 4200 waits
                    // 800 ms. A deadline already past is clamped to 0, so get only checks whether
                    // the task is done.
                    val remaining = timeMs - start
                    try {
                        return pending.get(if (remaining < 0L) 0L else remaining, TimeUnit.MILLISECONDS) as Video?
                    } catch (e: TimeoutException) {
                        // A timeout cancels the task without interrupting it. Every caught failure
                        // then reaches the shared return null below.
                        pending.cancel(false)
                    } catch (e: ExecutionException) {
                    } catch (e: CancellationException) {
                    } catch (e: InterruptedException) {
                        pending.cancel(false)
                        // Restores the interrupt flag so that code further up the stack can still
                        // see the interruption.
                        Thread.currentThread().interrupt()
                    }
                    return null
                }

                // Nothing loaded yet: load it on the repository's serial executor and wait for it
                if (owner.result == null) {
                    val repo = container.contentRepository
                    val newTask = FutureTask<Video?>(MultiTaskCallable(0, a5.b_2(23), repo) as java.util.concurrent.Callable<Video?>)
                    repo.serialExecutor.execute(newTask)
                    return newTask.get() // blocks until the task completes
                }

                return null
            }
            else -> {
                val session = holder as UiSession
                val menu = request as PlayerMenuController
                val videoId = task as String?
                session.touch()
                val trackManager = menu.trackManager
                val previewRow = menu.previewRow
                val entry = trackManager.session.currentEntry()
                val currentId: String?
                if (entry != null) {
                    entry.ensureLoaded()
                    val video = entry.video as Video?
                    currentId = video?.videoId
                } else {
                    currentId = null
                }
                // Two null ids also count as a match: no current entry, or a video without an id,
                // against a null videoId.
                if (currentId == videoId && previewRow.isShowing()) {
                    previewRow.seekTo(timeMs)
                }
                return Unit
            }
        }
    }
}

/** The media repository, whose viewer loader and guest-history reader the pinned lookup uses. */
typealias UiContainer = MediaItemRepository

/** An owner with no account key has nothing loaded for it on the server: its pin comes from guest history. */
val VideoOwner.result: String? get() = id
