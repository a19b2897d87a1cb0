/*
 * Toggles the paused state of history from a sheet row. It sets loadingFlag, rebuilds the sheet,
 * and hands the write result to a LibraryCallback, which clears the flag, stores the new state and
 * rebuilds again. Without an account the write goes to local preferences at once; otherwise it is
 * queued on history.worker.
 */
package dev.prilaria.tv.library

import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.HistoryControls
import dev.prilaria.tv.content.youtube.HistoryWriteTask
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref
import dev.prilaria.tv.content.youtube.enqueue

class ResumeSyncTask(
    private val host: HistoryManagement,
    private val screen: RowSheet,
    private val accountId: String?,
    private val loadingFlag: Ref.BooleanRef,
    private val listRef: Ref.ObjectRef<(Any?) -> Unit>,
    private val playbackRef: Ref.ObjectRef<HistoryControls?>,
    private val paused: Boolean,
) : () -> Unit {
    override fun invoke() {
        val targetPaused = !paused
        // Presses are dropped while the sheet is hidden, when the account from accountStore.current()
        // has changed since the row was built, or while an earlier write is still in flight.
        if (!screen.isShowing || accountId != (host.source as YouTubeContentRepository).accountStore.current()?.id || loadingFlag.element) return

        loadingFlag.element = true
        listRef.element(null)
        val callback = LibraryCallback(
            host = host,
            screen = screen,
            accountId = accountId,
            loadingFlag = loadingFlag,
            playbackRef = playbackRef,
            listRef = listRef,
            pausePending = targetPaused,
        )
        val history = (host.source as YouTubeContentRepository).history
        if (accountId == null) {
            // Without an account the paused state is only kept locally.
            if (!history.isWritable(null)) {
                // Failure goes through the same callback, so the flag is still cleared.
                callback(Result.failure(ContentException(ErrorKind.SIGN_IN_REQUIRED)))
                return
            }
            history.guest.prefs.x(mapOf("paused" to targetPaused))
            callback(Result.success(Unit))
            return
        }
        val session = history.session
        history.worker.enqueue(callback, HistoryWriteTask(history, accountId, targetPaused, session, 0))
    }
}
