/*
 * Starts clearing the watch history for one account, run as a no-argument function. It checks that
 * the menu and account are still current and then marks the clear as loading. It then either
 * reports that sign-in is required, hands a task to the history service's runner, or performs a
 * VideoActionTask. Every outcome goes to a ResultHandler that shares the same key, loading flag
 * and job callback.
 */
package dev.prilaria.tv.library

import dev.prilaria.tv.browse.ResultHandler
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.youtube.VideoActionTask
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.ui.RowSheet
import app.dispatch.DispatchTask2
import kotlin.jvm.internal.Ref

class OpenClearAction(
    private val browseId: String?,
    private val sheet: RowSheet,
    private val history: HistoryManagement,
    private val loadingFlag: Ref.BooleanRef,
    private val jobRef: Ref.ObjectRef<(Any?) -> Unit>
) : () -> Unit {
    override fun invoke() {
        // The key holds only the account id, so a second clear for the same account finds its key
        // already in activeKeys. The add is the last test, so an attempt that fails an earlier
        // check never records a key.
        val key = Pair(browseId, null)
        // Ignore unless the sheet still shows for the active account and
        // this clear is not already in flight.
        if (!sheet.isShowing ||
            browseId != (history.source as YouTubeContentRepository).accountStore.current()?.id ||
            loadingFlag.element || !history.activeKeys.add(key)
        ) return

        history.onChange.invoke(null)
        loadingFlag.element = true
        jobRef.element.invoke(null)

        val handler = ResultHandler(history, key, loadingFlag, sheet, browseId, jobRef, 2)
        val service = (history.source as YouTubeContentRepository).historyService
        if (browseId == null) {
            // No account id: fail unless signed in, else clear through the task runner.
            val runner = service.taskRunner
            if (!service.isSignedIn(null)) {
                handler.invoke(Result.failure<Unit>(ContentException(ErrorKind.SIGN_IN_REQUIRED)))
                return
            }
            runner.executor.execute(DispatchTask2(18, runner))
            // Success is reported as soon as the task is handed to the executor, not when the task
            // finishes.
            handler.invoke(Result.success(Unit))
            return
        }
        service.requests.perform(handler, VideoActionTask(service, browseId, 0))
    }
}
