/*
 * Receives the option picked in the list that SubtitleSettingsAction opened. settingsRef holds the
 * setting that this kind edits, and valueRef holds the other subtitle setting. onChange always
 * gets size first and background second, so kind 0 passes (picked, valueRef) and kind 1 passes
 * (valueRef, picked).
 */
package dev.prilaria.tv.player

import android.content.Context
import dev.prilaria.tv.R
import dev.prilaria.tv.settings.PrefsChoice
import dev.prilaria.tv.settings.SettingsEvent
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref
import menu.SubtitleMenu

/** Setting chosen → store it, pass both subtitle values to [onChange], refresh the entry. */
class SubtitleSettingsCallback(
    val settingsRef: Ref.ObjectRef<Any?>,
    val onChange: (Any?, Any?) -> Any?,
    val valueRef: Ref.ObjectRef<Any?>,
    val choiceRef: Ref.ObjectRef<RowSheet?>,
    val dialogHost: RowSheet,
    val context: Context,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(picked: Any?): Any? {
        when (kind) {
            0 -> {
                // The cast throws if the pick is not a PrefsChoice.
                val settings = picked as PrefsChoice
                settingsRef.element = settings
                onChange(settings, valueRef.element)
                SubtitleMenu.updateValue(choiceRef, dialogHost, context, settingsRef, valueRef, onChange, R.string.pref_subtitle_size)
            }
            else -> {
                val settings = picked as SettingsEvent
                settingsRef.element = settings
                onChange(valueRef.element, settings)
                // The refs are passed in swapped order to match onChange, so updateValue gets the
                // size ref first in both kinds.
                SubtitleMenu.updateValue(choiceRef, dialogHost, context, valueRef, settingsRef, onChange, R.string.pref_subtitle_background)
            }
        }
        return Unit
    }
}
