package dev.prilaria.tv.settings

import android.view.View
import dev.prilaria.tv.shell.OverlayHost

/** The option sheet for a list of codes; [onSelect] gets the picked code. */
internal object ChoicePicker {
    fun show(
        overlays: OverlayHost,
        anchor: View,
        title: String?,
        options: List<String>,
        selected: String?,
        onCancel: (() -> Unit)?,
        labelOf: (Any?) -> Any?,
        tagOf: (Any?) -> Any?,
        detailOf: (Any?) -> Any?,
        onSelect: (String) -> Unit,
    ) {
        OptionSheet.showOptionSheet(overlays, anchor, title, options, selected, onCancel, labelOf, tagOf, detailOf) { onSelect(it as String) }
    }
}
