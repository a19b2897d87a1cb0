/*
 * Shows a one-item confirmation sheet for a privacy row, and the clear runs only when the user
 * picks that item. After the action runs, the sheet closes and focus returns to the row that
 * opened it.
 */
package dev.prilaria.tv.settings

import android.view.View
import core.SettingRows
import dev.prilaria.tv.R
import dev.prilaria.tv.settings.OptionSheet
import dev.prilaria.tv.ui.SheetItem

/** Confirm-then-run sheet for a destructive privacy row. */
class PrivacyClearAction(
    private val rows: SettingRows,
    private val titleRes: Int,
    private val messageRes: Int,
    private val onConfirm: () -> Unit,
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        val row = value as View
        val sheet = OptionSheet(rows.overlays, 1)
        val scope: View = rows.scope
        val title = scope.context.getString(titleRes)
        // The title resource id doubles as the sheet item's id.
        val id: Int? = titleRes
        val confirmLabel = scope.context.getString(R.string.privacy_confirm_clear)
        // The steps run in order: the action first, then the sheet is dismissed, then focus goes
        // back to the originating row.
        val confirm: () -> Unit = {
            onConfirm()
            sheet.dismiss()
            row.requestFocus()
        }
        sheet.setContent(
            title,
            listOf(SheetItem(id = id, label = confirmLabel, icon = R.drawable.ic_remove, onClick = confirm)),
            message = scope.context.getString(messageRes),
        )
        sheet.show(row)
        return Unit
    }
}
