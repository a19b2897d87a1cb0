/*
 * Opens a choice list through SubtitleMenu.showChoices for one subtitle setting. It passes a
 * SubtitleSettingsCallback of the same kind that carries the same refs, so the pick is written
 * back through settingsRef. Kind 0 lists PrefsChoice entries under the size title; every other
 * kind lists SettingsEvent entries under the background title.
 */
package dev.prilaria.tv.player

import android.content.Context
import dev.prilaria.tv.R
import dev.prilaria.tv.settings.PrefsChoice
import dev.prilaria.tv.settings.SettingOption
import dev.prilaria.tv.settings.SettingsEvent
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref
import menu.SubtitleMenu

/** Opens the choices for the subtitle text size (kind 0) or background (kind 1). */
class SubtitleSettingsAction(
    val settingsRef: Ref.ObjectRef<Any?>,
    val onChange: (Any?, Any?) -> Any?,
    val valueRef: Ref.ObjectRef<Any?>,
    val choiceRef: Ref.ObjectRef<RowSheet?>,
    val dialogHost: RowSheet,
    val context: Context,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            // The current selection is read from settingsRef and cast to SettingOption, so
            // settingsRef must hold one when this is invoked.
            0 -> SubtitleMenu.showChoices(
                choiceRef,
                dialogHost,
                context,
                R.string.pref_subtitle_size,
                PrefsChoice.entries,
                settingsRef.element as SettingOption,
                SubtitleSettingsCallback(settingsRef, onChange, valueRef, choiceRef, dialogHost, context, 0),
            )
            else -> SubtitleMenu.showChoices(
                choiceRef,
                dialogHost,
                context,
                R.string.pref_subtitle_background,
                SettingsEvent.entries,
                settingsRef.element as SettingOption,
                SubtitleSettingsCallback(settingsRef, onChange, valueRef, choiceRef, dialogHost, context, 1),
            )
        }
        // Unit is returned for every kind.
        return Unit
    }
}
