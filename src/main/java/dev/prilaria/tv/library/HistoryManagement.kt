/*
 * Holds the state of the history management menu on the library page, along with the routine that
 * loads its contents. The companion reload cancels any earlier fetch, resets the shared loading
 * state and stores the new job in the same reference, so repeated reloads leave one fetch per
 * menu. activeKeys is shared with the clear action to block duplicate clears.
 */
package dev.prilaria.tv.library

import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.ActionLambda2 as RequestTask
import dev.prilaria.tv.browse.ScopedCallback
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.HistoryControls
import dev.prilaria.tv.content.LoadState
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.shell.OverlayHost
import dev.prilaria.tv.ui.HudToast
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

class HistoryManagement(val source: LoadState, val overlays: OverlayHost, val opener: View, val onChange: (String?) -> Unit, val menuFactory: (String?, String?) -> Unit) {
    var selectedIndex = 0
    /** The menu currently shown, if any. */
    var sheet: RowSheet? = null
    val context = opener.getContext()
    val title = context.getString(R.string.history_manage)
    /** Guards against starting the same clear twice. */
    val activeKeys = HashSet<Any?>()

    /** The clears in flight, as their result handler names [activeKeys]. */
    val pendingCalls: HashSet<Any?>
        get() = activeKeys

    /** Counts the history deletions made through this menu. */
    var changeCount = 0

    val repository: LoadState
        get() = source

    /** The view failures are shown from. */
    val host: View
        get() = opener

    /** Reports a deletion: the account id, and the video id or null for the whole history. */
    fun onChanged(accountId: String?, videoId: String?) = menuFactory(accountId, videoId)

    /**
     * Builds a menu row whose label is resolved from string resource s with the opener's context.
     * v is the row's action, or null for none.
     */
    fun buildRow(t: Int, s: Int, key: Int, v: (() -> Unit)?) = RowItem(t, context.getString(s), null, key, null, false, v)

    /**
     * Fills [sheet] with the history controls of [accountId] under [sectionTitle] (pause or resume,
     * clear, each acting on that history) and loads their state; LibraryRefresh draws them again
     * after each change.
     */
    @Suppress("UNCHECKED_CAST")
    fun showControls(sheet: RowSheet, accountId: String?, sectionTitle: String) {
        val controls = Ref.ObjectRef<HistoryControls?>()
        val failed = Ref.BooleanRef()
        val job = Ref.ObjectRef<CancelableJob?>()
        val list = Ref.ObjectRef<(Any?) -> Unit>()
        list.element = LibraryRefresh(sheet, controls, Ref.BooleanRef(), this, accountId, failed, Ref.BooleanRef(),
            sectionTitle, list, job) as (Any?) -> Unit
        OpenLoadAction(this, sheet, accountId, failed, job, list, controls)()
    }

    companion object {
        fun showFailure(receiver: View) = showWriteFailure(receiver)

        fun showWriteFailure(receiver: View) {
            // A view that is not attached to a window cannot show the toast, so the failure is
            // dropped.
            if (!receiver.isAttachedToWindow()) return
            HudToast.showToast(receiver, R.string.history_write_failed)
        }

        fun reload(
            history: HistoryManagement,
            sheet: RowSheet,
            browseId: String?,
            loadingFlag: Ref.BooleanRef,
            jobRef: Ref.ObjectRef<CancelableJob?>,
            cancelRef: Ref.ObjectRef<(Any?) -> Unit>,
            resultRef: Ref.ObjectRef<*>
        ) {
            // Stale calls stop here: a hidden menu, or one opened for an account that is no longer
            // current, is not reloaded.
            if (!sheet.isShowing ||
                browseId != (history.source as YouTubeContentRepository).accountStore.current()?.id
            ) return
            val job = jobRef.element
            job?.cancel()
            loadingFlag.element = false
            cancelRef.element.invoke(null)
            val handler = ScopedCallback(history, sheet, browseId, loadingFlag, jobRef, resultRef, cancelRef)
            val service = (history.source as YouTubeContentRepository).historyService
            val session = service.session
            // The job is stored so that the next reload can cancel it before it starts its own
            // fetch.
            jobRef.element = service.requests.fetch(handler, RequestTask(service, browseId, session, 10))
        }
    }
}
