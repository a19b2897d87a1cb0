/*
 * A player's state as PlayerHelper.playbackState reads it from ExoPlayer: idle, buffering, ready
 * or ended. QualitySwitcher and PlayerListener compare the main and the candidate player by it.
 */
package dev.prilaria.tv.player

enum class PlaybackState { IDLE, BUFFERING, READY, ENDED }

/** The names QualitySwitcher and PlayerListener use for this type. */
typealias PlayerState = PlaybackState
typealias CandidateState = PlaybackState
