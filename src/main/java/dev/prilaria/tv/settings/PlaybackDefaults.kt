/*
 * Holds one snapshot of every playback preference, from quality, speed and subtitle styling to
 * buffering, codec, HDR and audio choices. Being a data class, two snapshots compare by value, and
 * `copy` changes a single field while keeping the rest.
 */
package dev.prilaria.tv.settings

import dev.prilaria.tv.content.SegmentCategory

data class PlaybackDefaults(
    val quality: ThemeOption,
    val subtitles: String?,
    val speed: AudioTrackSetting,
    val playlistAutoplay: Boolean,
    val singleAutoplay: Boolean,
    val subtitleSize: PrefsChoice,
    val subtitleBackground: SettingsEvent,
    val segmentCategories: Set<SegmentCategory>,
    val autoQualityUpgrade: Boolean,
    val bufferAhead: SettingsSelector,
    val videoCodec: SubtitleSetting,
    val frameRateMatch: SettingsLabel,
    val seekStep: SettingsOption,
    val skipMode: AudioSetting,
    val startBuffer: SettingsChoice,
    val backBuffer: SettingsToggle,
    val removeFinishedFromWatchLater: Boolean,
    val preferredAudioLanguage: String?,
    val hdrPreference: HdrPreference,
    val volumeLeveling: Boolean
)
