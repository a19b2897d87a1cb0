package overlay

import android.content.Context
import dev.prilaria.tv.R
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.settings.OverlayRowAction
import dev.prilaria.tv.settings.SettingRows
import dev.prilaria.tv.settings.ToggleSelectionAction
import dev.prilaria.tv.ui.OptionState
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

/** The segment-category checklist: one row per category, checked when chosen; a row toggles its category. */
object OverlayLauncher {
    /** Fills [sheet] from the selection in [selectionRef]; each toggle goes to [onSelectionChanged]. */
    @JvmStatic
    fun refreshRows(sheet: RowSheet, context: Context, selectionRef: Ref.ObjectRef<*>, onSelectionChanged: OverlayRowAction) {
        @Suppress("UNCHECKED_CAST")
        val ref = selectionRef as Ref.ObjectRef<Any?>
        val chosen = ref.element as Set<*>
        val items = SegmentCategory.entries.map { category ->
            val on = category in chosen
            RowItem(
                category,
                context.getString(SettingRows.segmentLabel(category)),
                end = if (on) OptionState.CHECK else OptionState.NONE,
                action = ToggleSelectionAction(ref, !on, category, onSelectionChanged, sheet, context),
            )
        }
        sheet.setContent(context.getString(R.string.pref_segment_skip), items)
    }

    /** Shows the checklist in [sheet] for the first time. */
    @JvmStatic
    fun populate(sheet: RowSheet, context: Context, draft: Ref.ObjectRef<*>, onPicked: OverlayRowAction) =
        refreshRows(sheet, context, draft, onPicked)
}
