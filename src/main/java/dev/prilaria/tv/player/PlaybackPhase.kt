/*
 * The player's state as the remote link reports it.
 */
package dev.prilaria.tv.player

enum class PlaybackPhase { IDLE, PLAYING, PAUSED, BUFFERING, ENDED }
