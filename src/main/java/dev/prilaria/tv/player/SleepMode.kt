/*
 * The sleep timer's mode besides a timed deadline: off, or stop after the current video.
 * PlayEndMode is the name some callers use for the same choice.
 */
package dev.prilaria.tv.player

enum class SleepMode { OFF, AFTER_VIDEO }

typealias PlayEndMode = SleepMode
