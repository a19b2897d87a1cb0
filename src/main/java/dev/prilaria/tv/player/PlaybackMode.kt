/*
 * Whether a play request plays a single video or a playlist; each has its own autoplay default.
 */
package dev.prilaria.tv.player

enum class PlaybackMode { SINGLE, PLAYLIST }
