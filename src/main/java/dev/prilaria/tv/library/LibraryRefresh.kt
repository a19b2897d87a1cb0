/*
 * Rebuilds the history sheet's rows and status text whenever it is invoked with an optional
 * selected index. It reads shared Ref cells for the flags and the playback state. The actions it
 * creates share those same cells, so after a write they can change them and rebuild the sheet
 * through listRef.
 */
package dev.prilaria.tv.library

import dev.prilaria.tv.R
import dev.prilaria.tv.SwitchTask
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.HistoryControls
import dev.prilaria.tv.ui.PlaceholderMenuItem
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

class LibraryRefresh(
    private val screen: RowSheet,
    private val playbackRef: Ref.ObjectRef<HistoryControls?>,
    private val signedInFlag: Ref.BooleanRef,
    private val host: HistoryManagement,
    private val accountId: String?,
    private val loadingFlag: Ref.BooleanRef,
    private val hasResumeFlag: Ref.BooleanRef,
    private val sectionTitle: String,
    private val listRef: Ref.ObjectRef<(Any?) -> Unit>,
    private val errorRef: Ref.ObjectRef<CancelableJob?>,
) : (Int?) -> Unit {
    override fun invoke(selected: Int?) {
        if (!screen.isShowing) return
        val playback = playbackRef.element
        // The first true case wins: signedInFlag gives a clear row with a hint chosen by whether
        // accountId is null, loadingFlag gives a retry row with history_failed, and a null
        // playback gives two placeholder rows with no status.
        val (items, statusRes) = if (signedInFlag.element) {
            listOf(
                host.buildRow(R.string.history_confirm_clear, R.string.history_confirm_clear, R.drawable.ic_remove, OpenClearAction(accountId, screen, host, hasResumeFlag, listRef)),
            ) to if (accountId == null) {
                R.string.history_guest_clear_hint
            } else {
                R.string.history_account_clear_hint
            }
        } else if (loadingFlag.element) {
            listOf(
                host.buildRow(R.string.retry, R.string.retry, R.drawable.ic_retry, OpenLoadAction(host, screen, accountId, loadingFlag, errorRef, listRef, playbackRef)),
            ) to R.string.history_failed
        } else if (playback == null) {
            List(2) { RowItem(PlaceholderMenuItem(it), "") } to null
        } else {
            val paused = playback.paused
            val menuRows = buildList {
                // A null paused adds no toggle row; true shows resume with the play icon, and
                // false shows pause.
                paused?.let {
                    add(
                        host.buildRow(
                            -1,
                            if (it) R.string.history_resume else R.string.history_pause,
                            if (it) R.drawable.ic_play else R.drawable.ic_pause,
                            ResumeSyncTask(this@LibraryRefresh.host, screen, accountId, hasResumeFlag, listRef, playbackRef, it),
                        ),
                    )
                }
                if (playback.canClear) add(
                    host.buildRow(
                        R.string.history_clear,
                        R.string.history_clear,
                        R.drawable.ic_remove,
                        SwitchTask(25, signedInFlag, listRef),
                    ),
                )
            }
            // For example, paused false and canClear false give one pause row and no status, while
            // no rows at all give history_unavailable.
            menuRows to when {
                menuRows.isEmpty() -> R.string.history_unavailable
                paused == true -> R.string.history_paused
                else -> null
            }
        }
        // While hasResumeFlag is set, every row is copied with selected set to true.
        val focusableItems = if (hasResumeFlag.element) items.map { it.copy(selected = true) } else items
        screen.setContent(host.title, focusableItems, selected, sectionTitle, statusRes?.let(host.context::getString))
    }
}
