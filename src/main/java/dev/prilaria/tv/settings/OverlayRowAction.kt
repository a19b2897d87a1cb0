/*
 * Drives a set-valued settings row in two stages through one class. The kind-0 instance is invoked
 * with the row view. It builds a kind-1 instance that shares the same selection and reference
 * holders, hands it to the checklist as the confirm callback, and shows the sheet anchored at the
 * row. When the user confirms, the kind-1 instance is invoked with the picked set. It stores the
 * set in the shared selection, pushes it to the controller and refreshes the row summary.
 */
package dev.prilaria.tv.settings

import android.view.View
import checklist.Checklist
import core.SettingRows
import dev.prilaria.tv.settings.OptionSheet
import kotlin.jvm.internal.Ref
import v4.SelectionSummary

/**
 * Set-valued row: kind 0 opens a checklist overlay anchored at the row,
 * kind 1 receives the picked set and applies it.
 */
class OverlayRowAction private constructor(
    private val kind: Int,
    private val rows: SettingRows,
    private val selection: Ref.ObjectRef<Set<*>>,
    private val controller: SettingsController,
    private val summaryRef: Ref.ObjectRef<*>,
    private val detailRef: Ref.ObjectRef<*>,
) : (Any?) -> Any? {

    /**
     * Public constructor for the opening stage, kind 0.
     */
    constructor(
        rows: SettingRows,
        selection: Ref.ObjectRef<Set<*>>,
        controller: SettingsController,
        summaryRef: Ref.ObjectRef<*>,
        detailRef: Ref.ObjectRef<*>,
    ) : this(0, rows, selection, controller, summaryRef, detailRef)

    /**
     * The reordered parameters keep this overload distinct from the kind-0 one, and it builds the
     * applying stage, kind 1.
     */
    constructor(
        selection: Ref.ObjectRef<Set<*>>,
        controller: SettingsController,
        summaryRef: Ref.ObjectRef<*>,
        rows: SettingRows,
        detailRef: Ref.ObjectRef<*>,
    ) : this(1, rows, selection, controller, summaryRef, detailRef)

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val row = value as View
                val overlays = rows.overlays
                val initial = selection.element
                // The callback shares selection, summaryRef and detailRef with this instance, so
                // the set it stores is the one the next opening starts from.
                val onPicked = OverlayRowAction(selection, controller, summaryRef, rows, detailRef)
                val context = row.context
                val sheet = OptionSheet(overlays, 1)
                // The checklist edits its own copy until the user confirms.
                val draft = Ref.ObjectRef<Set<*>>()
                draft.element = initial
                Checklist.populate(sheet, context, draft, onPicked)
                sheet.show(row)
            }
            else -> {
                val set = value as Set<*>
                selection.element = set
                // The lambda reads the shared holder, which at this point already holds set.
                controller.update { selection.element }
                // Runs after selection is written, so the summary reflects the new set.
                SelectionSummary.update(summaryRef, selection, rows, detailRef)
            }
        }
        return Unit
    }
}
