/*
 * The choices of the playback settings, one enum per row. Each is stored by its constant name
 * (SettingsStore) and labelled through IndexProvider, so the option sheet can show any of them.
 */
package dev.prilaria.tv.settings

import androidx.annotation.StringRes
import dev.prilaria.tv.R

/** Default video quality; [value] is the height cap, null for automatic. */
enum class ThemeOption(val value: Int?, @StringRes val labelRes: Int) : IndexProvider {
    AUTO(null, R.string.quality_auto),
    P2160(2160, R.string.quality_2160),
    P1440(1440, R.string.quality_1440),
    P1080(1080, R.string.quality_1080),
    P720(720, R.string.quality_720),
    P480(480, R.string.quality_480),
    P360(360, R.string.quality_360);

    val height: Int? get() = value
    override fun getIndex() = labelRes

    companion object {
        /** The fixed heights, highest first. */
        @JvmField val qualityOptions = entries.filter { it.value != null }
    }
}

/** Whether HDR streams are played. */
enum class HdrPreference(@StringRes val labelRes: Int, @StringRes val hintRes: Int) : IndexProvider {
    AUTO(R.string.hdr_auto, R.string.hdr_preference_auto_detail),
    HDR(R.string.hdr_on, R.string.hdr_preference_hdr_detail),
    SDR(R.string.hdr_off, R.string.hdr_preference_sdr_detail);

    override fun getIndex() = labelRes
}

typealias HdrMode = HdrPreference

// The names other parts of the app give these choices.
typealias Codec = SubtitleSetting
typealias FrameRateSwitching = SettingsLabel
typealias PlaybackSpeed = AudioTrackSetting
typealias Speed = AudioTrackSetting
typealias SubtitleSize = PrefsChoice
typealias SubtitleBackground = SettingsEvent
typealias SettingOption = IndexProvider

/** Playback speed; [value] is the rate. */
enum class AudioTrackSetting(val value: Float, @StringRes val labelRes: Int) : IndexProvider {
    X0_5(0.5f, R.string.speed_0_5),
    X0_75(0.75f, R.string.speed_0_75),
    X1(1f, R.string.speed_1),
    X1_25(1.25f, R.string.speed_1_25),
    X1_5(1.5f, R.string.speed_1_5),
    X2(2f, R.string.speed_2);

    override fun getIndex() = labelRes
}

/** Subtitle text size; [scale] multiplies the default size. */
enum class PrefsChoice(val scale: Float, @StringRes val labelRes: Int) : IndexProvider {
    SMALL(0.8f, R.string.subtitle_size_small),
    MEDIUM(1f, R.string.subtitle_size_medium),
    LARGE(1.25f, R.string.subtitle_size_large),
    HUGE(1.5f, R.string.subtitle_size_huge);

    override fun getIndex() = labelRes
}

/** Box drawn behind subtitles. */
enum class SettingsEvent(@StringRes val labelRes: Int) : IndexProvider {
    NONE(R.string.subtitle_background_none),
    TRANSLUCENT(R.string.subtitle_background_translucent),
    OPAQUE(R.string.subtitle_background_opaque);

    override fun getIndex() = labelRes
}

/** How far ahead the player buffers; [value] in seconds. */
enum class SettingsSelector(val value: Int, @StringRes val labelRes: Int) : IndexProvider {
    S15(15, R.string.seconds_15),
    S30(30, R.string.seconds_30),
    S50(50, R.string.seconds_50),
    S90(90, R.string.seconds_90),
    S120(120, R.string.seconds_120);

    override fun getIndex() = labelRes
}

/** Preferred video codec. */
enum class SubtitleSetting(@StringRes val labelRes: Int) : IndexProvider {
    AUTO(R.string.codec_auto),
    AV1(R.string.codec_av1),
    VP9(R.string.codec_vp9),
    H264(R.string.codec_h264);

    override fun getIndex() = labelRes
}

/** Switching the display to the video's frame rate. */
enum class SettingsLabel(@StringRes val labelRes: Int, @StringRes val hintRes: Int) : IndexProvider {
    OFF(R.string.frame_rate_off, R.string.frame_rate_off_detail),
    SEAMLESS(R.string.frame_rate_seamless, R.string.frame_rate_seamless_detail),
    ALWAYS(R.string.frame_rate_always, R.string.frame_rate_always_detail);

    override fun getIndex() = labelRes
}

/** Seek step of the left and right keys; [value] in seconds. */
enum class SettingsOption(val value: Int, @StringRes val labelRes: Int) : IndexProvider {
    S5(5, R.string.seconds_5),
    S10(10, R.string.seconds_10),
    S15(15, R.string.seconds_15),
    S30(30, R.string.seconds_30);

    override fun getIndex() = labelRes
}

/** What happens at a skippable segment. */
enum class AudioSetting(@StringRes val labelRes: Int) : IndexProvider {
    AUTO(R.string.skip_auto),
    ASK(R.string.skip_ask),
    OFF(R.string.skip_off);

    override fun getIndex() = labelRes
}

/** Media buffered before playback starts; [value] in milliseconds. */
enum class SettingsChoice(val value: Int, @StringRes val labelRes: Int) : IndexProvider {
    FAST(1000, R.string.start_buffer_fast),
    STANDARD(2500, R.string.start_buffer_standard),
    SMOOTH(5000, R.string.start_buffer_smooth);

    override fun getIndex() = labelRes
}

/** Played media kept for seeking back; [value] in seconds. */
enum class SettingsToggle(val value: Int, @StringRes val labelRes: Int) : IndexProvider {
    OFF(0, R.string.back_buffer_off),
    S30(30, R.string.seconds_30),
    S60(60, R.string.seconds_60);

    override fun getIndex() = labelRes
}
