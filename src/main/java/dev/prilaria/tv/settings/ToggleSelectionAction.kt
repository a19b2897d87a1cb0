/*
 * Adds one segment category to the shared selection set or removes it. It then reports the new set
 * to onSelectionChanged and rebuilds regionList through OverlayLauncher.refreshRows with the same
 * ref and callback.
 */
package dev.prilaria.tv.settings

import android.content.Context
import dev.prilaria.tv.content.SegmentCategory
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref
import overlay.OverlayLauncher

internal class ToggleSelectionAction(
    private val selectionRef: Ref.ObjectRef<Any?>,
    private val shouldSelect: Boolean,
    private val segmentCategory: SegmentCategory,
    private val onSelectionChanged: OverlayRowAction,
    private val regionList: RowSheet,
    private val context: Context,
) : () -> Unit {
    override
fun invoke() {
        // Builds a new set rather than mutating the old one. Adding a present category or removing
        // an absent one leaves equal contents but still notifies and refreshes.
        val newIds = if (shouldSelect) {
            (selectionRef.element as Set<SegmentCategory>) + segmentCategory
        } else {
            (selectionRef.element as Set<SegmentCategory>) - segmentCategory
        }
        selectionRef.element = newIds
        onSelectionChanged.invoke(newIds)
        OverlayLauncher.refreshRows(regionList, context, selectionRef, onSelectionChanged)
    }
}
