/*
 * Wraps HistoryManagement.reload as a no-argument function. It passes on its stored menu, account
 * id and shared loading, job, cancel and result references unchanged, so the reload can be kept
 * and run later.
 */
package dev.prilaria.tv.library

import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

class OpenLoadAction(
    private val history: HistoryManagement,
    private val sheet: RowSheet,
    private val browseId: String?,
    private val loadingFlag: Ref.BooleanRef,
    private val jobRef: Ref.ObjectRef<CancelableJob?>,
    private val cancelRef: Ref.ObjectRef<(Any?) -> Unit>,
    private val resultRef: Ref.ObjectRef<*>
) : () -> Unit {
    override fun invoke() {
        HistoryManagement.reload(history, sheet, browseId, loadingFlag, jobRef, cancelRef, resultRef)
    }
}
