/*
 * The sleep timer's modes: off, stop after a number of minutes (durationMs), or stop after the
 * current video. The sleep sheet lists them by their labels; PlayEndMode is the name some callers
 * use for the same choice.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.R
import dev.prilaria.tv.settings.IndexProvider

enum class SleepMode(private val labelRes: Int, val durationMs: Int?) : IndexProvider {
    OFF(R.string.player_sleep_off, null),
    MIN_15(R.string.player_sleep_15, 15 * 60_000),
    MIN_30(R.string.player_sleep_30, 30 * 60_000),
    MIN_60(R.string.player_sleep_60, 60 * 60_000),
    MIN_120(R.string.player_sleep_120, 120 * 60_000),
    AFTER_VIDEO(R.string.player_sleep_after_video, null);

    override fun getIndex() = labelRes
}

typealias PlayEndMode = SleepMode
