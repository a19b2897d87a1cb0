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
        summary: Ref.ObjectRef<View>,
        categories: Ref.ObjectRef<Set<SegmentCategory>>,
        rows: SettingRows,
        modeRow: Ref.ObjectRef<View>,
    ) {
        val chosen = categories.element
        val context = rows.target.context
        (summary.element as? TextView)?.text = if (chosen.isEmpty()) {
            context.getString(R.string.segment_none)
        } else {
            SegmentCategory.entries.filter { it in chosen }.joinToString(", ") { context.getString(SettingRows.segmentLabel(it)) }
        }
        modeRow.element?.visibility = if (chosen.isEmpty()) View.GONE else View.VISIBLE
    }
}
