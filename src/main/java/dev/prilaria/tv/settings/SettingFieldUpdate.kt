/*
 * Builds the single-field Boolean transforms that SettingsChangeListener passes to
 * SettingsStore.updateSettings.
 */
package dev.prilaria.tv.settings

/**
 * Copies the settings with one Boolean field, chosen by [kind], set to the carried value.
 */
internal class SettingFieldUpdate(private val kind: Int, private val value: Boolean) :
    (PlaybackDefaults) -> PlaybackDefaults {
    /**
     * Each branch returns a copy, leaving the input untouched. Kind 4 and any unknown kind both
     * set playlistAutoplay.
     */
    override fun invoke(settings: PlaybackDefaults): PlaybackDefaults = when (kind) {
        0 -> settings.copy(singleAutoplay = value)
        1 -> settings.copy(autoQualityUpgrade = value)
        2 -> settings.copy(removeFinishedFromWatchLater = value)
        3 -> settings.copy(volumeLeveling = value)
        else -> settings.copy(playlistAutoplay = value)
    }
}
