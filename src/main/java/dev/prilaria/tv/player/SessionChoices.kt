package dev.prilaria.tv.player

import dev.prilaria.tv.settings.HdrPreference
import dev.prilaria.tv.settings.SubtitleSetting

/**
 * The selections made for one playback session, bundled into a single value.
 */
data class SessionChoices(
    val quality: VideoQuality?,
    val subtitleLanguage: String?,
    val subtitlesOn: Boolean,
    val speed: Float,
    val autoplay: Boolean,
    val autoQualityUpgrade: Boolean,
    val audio: AudioVoice?,
    val codec: SubtitleSetting,
    val preferredAudioLanguage: String?,
    val hdrPreference: HdrPreference,
    val qualityPicked: Boolean,
) {
    /** TrackSelector's name for preferredAudioLanguage. */
    val audioPreference: String? get() = preferredAudioLanguage

    /** QualitySwitcher's names: automatic upgrades, the pinned quality, and a key that changes with the quality choice. */
    val autoUpgrade: Boolean get() = autoQualityUpgrade
    val manualQuality: VideoQuality? get() = quality?.takeIf { qualityPicked }
    val qualityKey: String get() = "$quality/$codec/$hdrPreference"

    /** PlaybackController's names for these choices. */
    val qualityCap: VideoQuality? get() = quality
    val preferHdr: Boolean get() = hdrPreference == HdrPreference.HDR
    val autoplayNext: Boolean get() = autoplay
    val audioLanguage: String? get() = preferredAudioLanguage
    val audioCodec: Any? get() = codec
    val audioOptions: Any? get() = codec

    /** The players' extension-decoder mode: no extension decoders ship with the app, so the platform's decode. */
    val decoderMode: Int get() = androidx.media3.exoplayer.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
}

/** The name MainActivity and PlaybackController use for this class. */
typealias PlaybackChoices = SessionChoices
