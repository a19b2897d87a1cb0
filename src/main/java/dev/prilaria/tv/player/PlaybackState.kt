package dev.prilaria.tv.player

/** The player's state as PlayerHelper.playbackState reports it. */
enum class PlaybackState { IDLE, BUFFERING, READY, ENDED }
