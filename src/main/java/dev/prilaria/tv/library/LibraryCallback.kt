/*
 * Completes a pause toggle started by ResumeSyncTask, then rebuilds the sheet with -1.
 */
package dev.prilaria.tv.library

import dev.prilaria.tv.content.HistoryControls
import dev.prilaria.tv.content.youtube.YouTubeContentRepository
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

class LibraryCallback(
    private val host: HistoryManagement,
    private val screen: RowSheet,
    private val accountId: String?,
    private val loadingFlag: Ref.BooleanRef,
    private val playbackRef: Ref.ObjectRef<HistoryControls?>,
    private val listRef: Ref.ObjectRef<(Any?) -> Unit>,
    private val pausePending: Boolean,
) : (Result<Unit>) -> Unit {
    override fun invoke(value: Result<Unit>) {
        // Cleared before any check, so a result that arrives after the sheet closed or the account
        // changed still lets later presses through.
        loadingFlag.element = false
        if (!screen.isShowing || accountId != (host.source as YouTubeContentRepository).accountStore.current()?.id) return
        if (!value.isFailure) {
            // A null playbackRef stays null; only paused is replaced.
            playbackRef.element = playbackRef.element?.copy(paused = pausePending)
        } else {
            HistoryManagement.showWriteFailure(host.opener)
        }
        listRef.element(-1)
    }
}
