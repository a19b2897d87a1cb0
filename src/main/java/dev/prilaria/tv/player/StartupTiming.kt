/*
 * A start's two parts, as PlaybackController measures them: resolving the stream, then buffering
 * until ready. They are the stream and media times of StagePosition.
 */
package dev.prilaria.tv.player

typealias StartupTiming = StagePosition

val StagePosition.resolveMs: Long
    get() = streamMs

val StagePosition.bufferMs: Long
    get() = mediaMs

/** The player's clock for startup timing. */
typealias ElapsedClock = ElapsedRealtimeClock
