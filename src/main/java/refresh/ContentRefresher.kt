/*
 * Reads the selection, summary view and mode row from Refs at each call, so callers change a Ref's
 * element and call refresh again; update only forwards to refresh.
 */
package refresh

import android.view.View
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.settings.SettingRows
import kotlin.jvm.internal.Ref

/** Refreshes the segment-skip row: its summary names the chosen categories, and the skip-mode row shows only when one is chosen. */
object ContentRefresher {
    @JvmStatic
    fun refresh(
        summary: Ref.ObjectRef<*>,
        categories: Ref.ObjectRef<*>,
        rows: SettingRows,
        modeRow: Ref.ObjectRef<*>,
    ) {
        // An element that is not a Set throws ClassCastException here.
        val chosen = categories.element as Set<*>
        val context = rows.target.context
        (summary.element as? TextView)?.text = if (chosen.isEmpty()) {
            context.getString(R.string.segment_none)
        } else {
            // Filtering the enum entries instead of mapping the set keeps the labels in
            // declaration order, whatever order the set holds them in.
            SegmentCategory.entries.filter { it in chosen }.joinToString(", ") { context.getString(SettingRows.segmentLabel(it)) }
        }
        (modeRow.element as? View)?.visibility = if (chosen.isEmpty()) View.GONE else View.VISIBLE
    }

    @JvmStatic
    fun update(summary: Ref.ObjectRef<*>, categories: Ref.ObjectRef<*>, rows: SettingRows, modeRow: Ref.ObjectRef<*>) =
        refresh(summary, categories, rows, modeRow)
}
