/*
 * The choices of the appearance settings and the settings categories.
 */
package dev.prilaria.tv.settings

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import dev.prilaria.tv.R

/** Columns of the video grids; [columns] is null for a count that follows the width. */
enum class GridColumns(val columns: Int?, @StringRes val labelRes: Int) : IndexProvider {
    AUTO(null, R.string.grid_auto),
    C3(3, R.string.grid_3),
    C4(4, R.string.grid_4),
    C5(5, R.string.grid_5),
    C6(6, R.string.grid_6);

    override fun getIndex() = labelRes
}

/** The section the app opens on. */
enum class StartPage(@StringRes val labelRes: Int) : IndexProvider {
    HOME(R.string.start_home),
    SUBSCRIPTIONS(R.string.start_subscriptions),
    LAST(R.string.start_last);

    override fun getIndex() = labelRes
}

/** The home feed's hide switches, stored in the "appearance" preferences under their names. */
enum class AppearanceFlag(@StringRes val labelRes: Int) {
    WATCHED(R.string.pref_hide_watched),
    SHORTS(R.string.pref_hide_shorts),
}

typealias HomeSection = AppearanceFlag

/** The flags switched on. */
fun enabledAppearanceFlags(context: Context): Set<AppearanceFlag> {
    val prefs = context.getSharedPreferences("appearance", Context.MODE_PRIVATE)
    return AppearanceFlag.entries.filterTo(LinkedHashSet()) { prefs.getBoolean(it.name, false) }
}

fun setAppearanceFlag(context: Context, flag: AppearanceFlag, enabled: Boolean) {
    context.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit().putBoolean(flag.name, enabled).apply()
}

/** The categories of the settings page, in list order. */
typealias SettingsCategory = SettingEntry

enum class SettingEntry(@DrawableRes val iconRes: Int, @StringRes val labelRes: Int) {
    PLAYBACK(R.drawable.ic_settings_playback, R.string.settings_playback),
    APPEARANCE(R.drawable.ic_settings_appearance, R.string.settings_appearance),
    PHONE_CAST(R.drawable.ic_settings_phone, R.string.settings_phone_cast),
    PRIVACY(R.drawable.ic_settings_privacy, R.string.settings_privacy),
    CONTENT_LOCALE(R.drawable.ic_settings_locale, R.string.settings_content_locale),
    ABOUT(R.drawable.ic_settings_about, R.string.settings_about),
}
