/*
 * Turns a value picked in a settings row into a transform for SettingsStore.updateSettings, chosen
 * by the fixed kind given at construction. The value is cast to the type that kind expects, so a
 * wrong type or a null throws before any write.
 */
package dev.prilaria.tv.settings

import com.dortevo.youtubeapi.app.potokennp2.misc.YouTubeParseFunction
import dev.prilaria.tv.DispatchLambda

/**
 * Applies a value chosen in a settings row through [SettingsStore]; [kind] selects the setting it updates.
 */
internal class SettingsChangeListener(private val store: SettingsStore, private val kind: Int) : (Any?) -> Any? {
    /**
     * The Boolean kinds map onto the SettingFieldUpdate fields as follows: 0 sets
     * removeFinishedFromWatchLater, 2 sets autoQualityUpgrade, 6 sets volumeLeveling, 16 sets
     * playlistAutoplay, and any unlisted kind sets singleAutoplay.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> store.updateSettings(SettingFieldUpdate(2, value as Boolean))
            1 -> store.updateSettings(DispatchLambda(25, value as HdrPreference))
            2 -> store.updateSettings(SettingFieldUpdate(1, value as Boolean))
            3 -> store.saveVideoCodec(value as SubtitleSetting)
            4 -> store.updateSettings(DispatchLambda(27, value as SettingsLabel))
            5 -> store.updateSettings(YouTubeParseFunction(value as String, 15))
            6 -> store.updateSettings(SettingFieldUpdate(3, value as Boolean))
            7 -> store.updateSettings(YouTubeParseFunction(value as String, 14))
            8 -> store.updateSettings(DispatchLambda(21, value as PrefsChoice))
            9 -> store.saveSkipMode(value as AudioSetting)
            10 -> store.updateSettings(DispatchLambda(23, value as SettingsEvent))
            11 -> store.saveSpeed(value as AudioTrackSetting)
            12 -> store.updateSettings(DispatchLambda(24, value as SettingsOption))
            13 -> store.updateSettings(DispatchLambda(26, value as SettingsChoice))
            14 -> store.updateSettings(DispatchLambda(22, value as SettingsSelector))
            15 -> store.updateSettings(DispatchLambda(28, value as SettingsToggle))
            16 -> store.updateSettings(SettingFieldUpdate(4, value as Boolean))
            else -> store.updateSettings(SettingFieldUpdate(0, value as Boolean))
        }
    }
}
