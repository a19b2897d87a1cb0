/*
 * The rows of the player's settings menu, each with its label and its row icon (order), and the
 * submenu PlayerSettingsMenu.onOptionSelected opens for it.
 */
package dev.prilaria.tv.player

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import dev.prilaria.tv.R

enum class PlayerMenuItem(@StringRes val label: Int, @DrawableRes val order: Int) {
    QUALITY(R.string.player_quality, R.drawable.ic_quality),
    SUBTITLES(R.string.player_subtitles, R.drawable.ic_subtitles),
    SPEED(R.string.pref_speed, R.drawable.ic_playback_settings),
    AUDIO(R.string.player_audio, R.drawable.ic_audio_track),
}

/** PlayerMenuAction's name for this type. */
typealias MenuPage = PlayerMenuItem

/** PlayerSettingsMenu's name for a speed's label. */
val dev.prilaria.tv.settings.Speed.label: Int get() = labelRes

/** ControlsOverlay's caption text size for a subtitle size: 20sp scaled by the size. */
val dev.prilaria.tv.settings.PrefsChoice.textSizeSp: Float get() = 20f * scale
