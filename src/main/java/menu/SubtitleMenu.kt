/*
 * The subtitle style sheet of the player: a row for the text size and one for the background, each
 * showing its current value, and, once a row is clicked, the list of that setting's choices in the
 * same sheet. choiceRef holds the sheet while it lists choices; a pick goes to the callback, which
 * stores it and calls updateValue to bring the two rows back.
 */
package menu

import android.content.Context
import dev.prilaria.tv.R
import dev.prilaria.tv.player.SubtitleSettingsAction
import dev.prilaria.tv.settings.SettingOption
import dev.prilaria.tv.ui.OptionState
import dev.prilaria.tv.ui.RowItem
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

@Suppress("UNCHECKED_CAST")
object SubtitleMenu {

    /** Lists [choices] in [sheet] under [titleRes], the current one checked and focused. */
    @JvmStatic
    fun showChoices(
        choiceRef: Ref.ObjectRef<*>,
        sheet: RowSheet,
        context: Context,
        titleRes: Int,
        choices: List<SettingOption>,
        current: SettingOption,
        onPick: (Any?) -> Any?,
    ) {
        (choiceRef as Ref.ObjectRef<Any?>).element = sheet
        val rows = choices.map { choice ->
            RowItem(
                choice,
                context.getString(choice.index),
                trailing = if (choice == current) OptionState.CHECK else OptionState.NONE,
                onActivate = { onPick(choice) },
            )
        }
        sheet.show(context.getString(titleRes), rows, current)
    }

    /**
     * Shows the size and background rows with their current values in [sheet], focused on the
     * row titled [focusRes] (the first when null); each row opens its choices.
     */
    @JvmStatic
    fun updateValue(
        choiceRef: Ref.ObjectRef<*>,
        sheet: RowSheet,
        context: Context,
        sizeRef: Ref.ObjectRef<*>,
        backgroundRef: Ref.ObjectRef<*>,
        onChange: Function2<*, *, *>,
        focusRes: Int?,
    ) {
        val choice = choiceRef as Ref.ObjectRef<RowSheet?>
        choice.element = null
        val size = sizeRef as Ref.ObjectRef<Any?>
        val background = backgroundRef as Ref.ObjectRef<Any?>
        val apply = onChange as (Any?, Any?) -> Any?
        val rows = listOf(
            RowItem(
                R.string.pref_subtitle_size,
                context.getString(R.string.pref_subtitle_size),
                context.getString((size.element as SettingOption).index),
                trailing = OptionState.CHEVRON,
                onActivate = SubtitleSettingsAction(size, apply, background, choice, sheet, context, 0),
            ),
            RowItem(
                R.string.pref_subtitle_background,
                context.getString(R.string.pref_subtitle_background),
                context.getString((background.element as SettingOption).index),
                trailing = OptionState.CHEVRON,
                onActivate = SubtitleSettingsAction(background, apply, size, choice, sheet, context, 1),
            ),
        )
        sheet.show(context.getString(R.string.player_subtitle_style), rows, focusRes)
    }
}
