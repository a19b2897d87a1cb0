/*
 * Reads the playback defaults from the SharedPreferences held by the sink and writes them back
 * through writePreferences as one map. Each enum field is stored under its constant name. When
 * reading, that name is looked up among the enum's constants, and a fixed fallback is used both
 * when the key is absent and when the stored name matches no constant. Two fields fall back to an
 * older key when their own key is missing. updateSettings reads, lets the caller transform the
 * values, then rewrites every key.
 */
package dev.prilaria.tv.settings

import common.AnalyticsSink
import dev.prilaria.tv.content.SegmentCategory

/**
 * Loads and saves the playback defaults. Enum options are stored by their names.
 */
class SettingsStore(private val prefs: AnalyticsSink) {

    /**
     * Booleans come from getBooleanPref, and a null result takes the default written after the
     * elvis operator: playlistAutoplay, autoQualityUpgrade and volumeLeveling default to true, the
     * others to false. Segment categories are split on commas, and keys that findByKey does not
     * know are dropped. The LinkedHashSet keeps the stored order. When segment_categories is
     * absent, segment_skip decides: "OFF" gives an empty set, and any unknown or missing value
     * gives primaryCategories.
     */
    fun loadSettings(): PlaybackDefaults {
        // Every read below depends on this cast, so a preferences object of another type throws
        // ClassCastException before any value is read.
        val sharedPrefs = prefs.preferences
        // A stored hdr_preference always wins, even an unknown name, which becomes AUTO. Only a
        // missing key lets prefer_hdr pick HDR or AUTO. A missing preferred_audio_language reaches
        // normalizeTag as null.
        return PlaybackDefaults(
            quality = sharedPrefs.getString(KEY_QUALITY, null)?.let { name ->
                ThemeOption.values().firstOrNull { it.name == name } ?: ThemeOption.AUTO
            } ?: ThemeOption.AUTO,
            hdrPreference = sharedPrefs.getString(KEY_HDR_PREFERENCE, null)?.let { name ->
                HdrPreference.values().firstOrNull { it.name == name } ?: HdrPreference.AUTO
            } ?: // Without a stored choice, the older prefer_hdr flag decides.
            if (prefs.getBooleanPref(KEY_PREFER_HDR) == true) HdrPreference.HDR else HdrPreference.AUTO,
            subtitles = when (val stored = sharedPrefs.getString(KEY_SUBTITLES, null)) {
                // This mapping matches what updateSettings writes: "SYSTEM" reads back as the
                // empty string and "OFF" as null. A plain code such as "en" is written as it is
                // and read back through normalizeTag rather than the "EN" branch.
                null -> null
                "SYSTEM" -> ""   // "" stands for the system language
                "OFF" -> null
                "EN" -> "en"
                "ZH" -> "zh"
                else -> LocaleNames.normalizeTag(stored)
            },
            speed = sharedPrefs.getString(KEY_SPEED, null)?.let { name ->
                AudioTrackSetting.values().firstOrNull { it.name == name } ?: AudioTrackSetting.X1
            } ?: AudioTrackSetting.X1,
            playlistAutoplay = prefs.getBooleanPref(KEY_PLAYLIST_AUTOPLAY) ?: true,
            singleAutoplay = prefs.getBooleanPref(KEY_SINGLE_AUTOPLAY) ?: false,
            subtitleSize = sharedPrefs.getString(KEY_SUBTITLE_SIZE, null)?.let { name ->
                PrefsChoice.values().firstOrNull { it.name == name } ?: PrefsChoice.MEDIUM
            } ?: PrefsChoice.MEDIUM,
            subtitleBackground = sharedPrefs.getString(KEY_SUBTITLE_BACKGROUND, null)?.let { name ->
                SettingsEvent.values().firstOrNull { it.name == name } ?: SettingsEvent.TRANSLUCENT
            } ?: SettingsEvent.TRANSLUCENT,
            segmentCategories = sharedPrefs.getString(KEY_SEGMENT_CATEGORIES, null)?.let { stored ->
                stored.split(',').mapNotNullTo(LinkedHashSet<SegmentCategory>()) { SegmentCategory.findByKey(it) }
            } ?: when (sharedPrefs.getString(KEY_SEGMENT_SKIP, null)) {
                // Without stored categories, the older segment_skip option picks the set.
                "OFF" -> emptySet()
                "ALL" -> SegmentCategories.allCategories
                "SPONSORS" -> setOf(SegmentCategory.SPONSOR)
                else -> SegmentCategories.primaryCategories
            },
            autoQualityUpgrade = prefs.getBooleanPref(KEY_AUTO_QUALITY_UPGRADE) ?: true,
            bufferAhead = sharedPrefs.getString(KEY_BUFFER_AHEAD, null)?.let { name ->
                SettingsSelector.values().firstOrNull { it.name == name } ?: SettingsSelector.S50
            } ?: SettingsSelector.S50,
            videoCodec = sharedPrefs.getString(KEY_VIDEO_CODEC, null)?.let { name ->
                SubtitleSetting.values().firstOrNull { it.name == name } ?: SubtitleSetting.AUTO
            } ?: SubtitleSetting.AUTO,
            frameRateMatch = sharedPrefs.getString(KEY_FRAME_RATE_MATCH, null)?.let { name ->
                SettingsLabel.values().firstOrNull { it.name == name } ?: SettingsLabel.SEAMLESS
            } ?: SettingsLabel.SEAMLESS,
            seekStep = sharedPrefs.getString(KEY_SEEK_STEP, null)?.let { name ->
                SettingsOption.values().firstOrNull { it.name == name } ?: SettingsOption.S10
            } ?: SettingsOption.S10,
            skipMode = sharedPrefs.getString(KEY_SKIP_MODE, null)?.let { name ->
                AudioSetting.values().firstOrNull { it.name == name } ?: AudioSetting.AUTO
            } ?: AudioSetting.AUTO,
            startBuffer = sharedPrefs.getString(KEY_START_BUFFER, null)?.let { name ->
                SettingsChoice.values().firstOrNull { it.name == name } ?: SettingsChoice.STANDARD
            } ?: SettingsChoice.STANDARD,
            backBuffer = sharedPrefs.getString(KEY_BACK_BUFFER, null)?.let { name ->
                SettingsToggle.values().firstOrNull { it.name == name } ?: SettingsToggle.OFF
            } ?: SettingsToggle.OFF,
            removeFinishedFromWatchLater = prefs.getBooleanPref(KEY_REMOVE_FINISHED_WATCH_LATER) ?: false,
            preferredAudioLanguage = LocaleNames.normalizeTag(sharedPrefs.getString(KEY_PREFERRED_AUDIO_LANGUAGE, null)),
            volumeLeveling = prefs.getBooleanPref(KEY_VOLUME_LEVELING) ?: true,
        )
    }

    /** The current defaults, as the player asks for them. */
    fun load(): PlaybackDefaults = loadSettings()

    // One field each, written through updateSettings.
    fun saveQuality(value: ThemeOption) = updateSettings { it.copy(quality = value) }
    fun saveHdrPreference(value: HdrPreference) = updateSettings { it.copy(hdrPreference = value) }
    fun saveAutoQualityUpgrade(value: Boolean) = updateSettings { it.copy(autoQualityUpgrade = value) }
    fun saveVideoCodec(value: SubtitleSetting) = updateSettings { it.copy(videoCodec = value) }
    fun saveFrameRateMatch(value: SettingsLabel) = updateSettings { it.copy(frameRateMatch = value) }
    fun savePreferredAudioLanguage(value: String?) = updateSettings { it.copy(preferredAudioLanguage = value) }
    fun saveVolumeLeveling(value: Boolean) = updateSettings { it.copy(volumeLeveling = value) }
    fun saveSubtitles(value: String?) = updateSettings { it.copy(subtitles = value) }
    fun saveSubtitleSize(value: PrefsChoice) = updateSettings { it.copy(subtitleSize = value) }
    fun saveSubtitleBackground(value: SettingsEvent) = updateSettings { it.copy(subtitleBackground = value) }
    fun saveSpeed(value: AudioTrackSetting) = updateSettings { it.copy(speed = value) }
    fun saveSeekStep(value: SettingsOption) = updateSettings { it.copy(seekStep = value) }
    fun saveSegmentCategories(value: Set<SegmentCategory>) = updateSettings { it.copy(segmentCategories = value) }
    fun saveSkipMode(value: AudioSetting) = updateSettings { it.copy(skipMode = value) }
    fun saveStartBuffer(value: SettingsChoice) = updateSettings { it.copy(startBuffer = value) }
    fun saveBufferAhead(value: SettingsSelector) = updateSettings { it.copy(bufferAhead = value) }
    fun saveBackBuffer(value: SettingsToggle) = updateSettings { it.copy(backBuffer = value) }
    fun savePlaylistAutoplay(value: Boolean) = updateSettings { it.copy(playlistAutoplay = value) }
    fun saveSingleAutoplay(value: Boolean) = updateSettings { it.copy(singleAutoplay = value) }
    fun saveRemoveFinishedFromWatchLater(value: Boolean) = updateSettings { it.copy(removeFinishedFromWatchLater = value) }

    /**
     * The transform always receives freshly loaded values, never a cached copy. Writing all twenty
     * keys means values that only fell back to defaults become stored explicitly. Since prefer_hdr
     * and segment_skip are never written, the older fallbacks stop applying after the first save.
     */
    fun updateSettings(update: (PlaybackDefaults) -> Any?) {
        // For example, SettingFieldUpdate(3, false) changes only volumeLeveling, and every other
        // field is written back exactly as loadSettings produced it.
        val defaults = update(loadSettings()) as PlaybackDefaults
        // Values mix Strings and Booleans. Enums go in by name so the name lookup in loadSettings
        // finds them again. Categories are joined with commas using each key, which is the form
        // the split and findByKey read back. A null preferred audio language is stored as the
        // empty string.
        prefs.writePreferences(
            mapOf(
                KEY_QUALITY to defaults.quality.name,
                KEY_HDR_PREFERENCE to defaults.hdrPreference.name,
                // null is stored as "OFF" and "" as "SYSTEM".
                KEY_SUBTITLES to (defaults.subtitles ?: "OFF").let { if (it.isEmpty()) "SYSTEM" else it },
                KEY_SPEED to defaults.speed.name,
                KEY_PLAYLIST_AUTOPLAY to defaults.playlistAutoplay,
                KEY_SINGLE_AUTOPLAY to defaults.singleAutoplay,
                KEY_SUBTITLE_SIZE to defaults.subtitleSize.name,
                KEY_SUBTITLE_BACKGROUND to defaults.subtitleBackground.name,
                KEY_SEGMENT_CATEGORIES to defaults.segmentCategories.joinToString(",") { it.key },
                KEY_AUTO_QUALITY_UPGRADE to defaults.autoQualityUpgrade,
                KEY_BUFFER_AHEAD to defaults.bufferAhead.name,
                KEY_VIDEO_CODEC to defaults.videoCodec.name,
                KEY_FRAME_RATE_MATCH to defaults.frameRateMatch.name,
                KEY_SEEK_STEP to defaults.seekStep.name,
                KEY_SKIP_MODE to defaults.skipMode.name,
                KEY_START_BUFFER to defaults.startBuffer.name,
                KEY_BACK_BUFFER to defaults.backBuffer.name,
                KEY_REMOVE_FINISHED_WATCH_LATER to defaults.removeFinishedFromWatchLater,
                KEY_PREFERRED_AUDIO_LANGUAGE to (defaults.preferredAudioLanguage ?: ""),
                KEY_VOLUME_LEVELING to defaults.volumeLeveling,
            )
        )
    }

    /**
     * These strings are the stored preference names. Renaming one leaves the old value unread, and
     * loadSettings then returns that field's fallback.
     */
    private companion object {
        const val KEY_QUALITY = "quality"
        const val KEY_HDR_PREFERENCE = "hdr_preference"
        const val KEY_PREFER_HDR = "prefer_hdr"   // older flag, read only when no hdr_preference is stored
        const val KEY_SUBTITLES = "subtitles"
        const val KEY_SPEED = "speed"
        const val KEY_PLAYLIST_AUTOPLAY = "playlist_autoplay"
        const val KEY_SINGLE_AUTOPLAY = "single_autoplay"
        const val KEY_SUBTITLE_SIZE = "subtitle_size"
        const val KEY_SUBTITLE_BACKGROUND = "subtitle_background"
        const val KEY_SEGMENT_CATEGORIES = "segment_categories"
        const val KEY_SEGMENT_SKIP = "segment_skip"   // older option, read only when no segment_categories are stored
        const val KEY_AUTO_QUALITY_UPGRADE = "auto_quality_upgrade"
        const val KEY_BUFFER_AHEAD = "buffer_ahead"
        const val KEY_VIDEO_CODEC = "video_codec"
        const val KEY_FRAME_RATE_MATCH = "frame_rate_match"
        const val KEY_SEEK_STEP = "seek_step"
        const val KEY_SKIP_MODE = "skip_mode"
        const val KEY_START_BUFFER = "start_buffer"
        const val KEY_BACK_BUFFER = "back_buffer"
        const val KEY_REMOVE_FINISHED_WATCH_LATER = "remove_finished_watch_later"
        const val KEY_PREFERRED_AUDIO_LANGUAGE = "preferred_audio_language"
        const val KEY_VOLUME_LEVELING = "volume_leveling"
    }
}
