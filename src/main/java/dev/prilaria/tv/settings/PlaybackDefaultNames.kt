/*
 * The names MainActivity's play() reads the playback defaults by. Each stands for the field whose
 * slot it fills in PlaybackChoices (SessionChoices: subtitle language, auto quality upgrade,
 * codec, preferred audio language, HDR preference), in BufferConfig, in the session (the Watch
 * later account, kept only when finished videos are removed from Watch later), in the renderers
 * (volume leveling) and in the seek controller (the seek step).
 */
package dev.prilaria.tv.settings

import dev.prilaria.tv.content.SegmentCategory

val PlaybackDefaults.hdrMode: HdrPreference get() = hdrPreference
val PlaybackDefaults.audioLanguage: String? get() = subtitles
val PlaybackDefaults.autoplay: Boolean get() = singleAutoplay
val PlaybackDefaults.autoNext: Boolean get() = singleAutoplay
val PlaybackDefaults.captions: Boolean get() = autoQualityUpgrade
val PlaybackDefaults.captionStyle: SubtitleSetting get() = videoCodec
val PlaybackDefaults.captionLanguage: String? get() = preferredAudioLanguage
val PlaybackDefaults.skipCategories: Set<SegmentCategory> get() = segmentCategories
val PlaybackDefaults.bufferBehind: SettingsToggle get() = backBuffer
val PlaybackDefaults.saveHistory: Boolean get() = removeFinishedFromWatchLater
val PlaybackDefaults.tunneling: Boolean get() = volumeLeveling
val PlaybackDefaults.stallTimeout: SettingsOption get() = seekStep

/** The start buffer in milliseconds ([min]) and the buffer after a stall ([max], twice as much). */
data class BufferWindow(val min: Int, val max: Int)

val PlaybackDefaults.bufferWindow: BufferWindow get() = BufferWindow(startBuffer.value, startBuffer.value * 2)
