/*
 * The state the settings screen reducers (SettingsFunction kinds 0 to 2) replace one part of: the
 * shown section, an open dialog and an open sheet.
 */
package dev.prilaria.tv.settings

data class SettingsState(val section: SectionState, val dialog: DialogState? = null, val sheet: SheetState? = null)

/** The section shown. */
data class SectionState(val entry: SettingEntry)

/** An open confirmation dialog, by its title. */
data class DialogState(val titleRes: Int)

/** An open option sheet, by its title. */
data class SheetState(val titleRes: Int)

/** The settings category, under the name the focus listener uses. */
typealias SettingsSection = SettingEntry
