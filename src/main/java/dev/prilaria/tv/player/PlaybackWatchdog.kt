/*
 * Runs one of two jobs depending on mode. Mode 0 is a one-shot startup timeout. If no stream has
 * resolved yet and the switcher holds a startup fallback, it uses that fallback through
 * switchTrack and rearms itself for 30 s. Otherwise it logs the timeout, drops the stream, stops
 * the player and shows an error. Any other mode is a tick that repeats every 500 ms while the
 * session is active and has a player. The tick upgrades quality, refreshes the controls, runs
 * prefetching, saves progress and asks early for the next video. Both modes exit silently when
 * there is no player.
 */
package dev.prilaria.tv.player

import android.os.SystemClock
import android.util.Log
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.FocusMode

/** Режим 0 — сторож запуска воспроизведения, иначе — периодический тик сессии. */
class PlaybackWatchdog(
    val session: PlaybackController,
    val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val session = session
                val player = session.getPlayer() ?: return
                Log.w(
                    "PrilaRiaPlayer",
                    "Playback startup timed out during ${if (session.currentVideo == null) "stream resolution" else "media preparation"}",
                )
                val stream = session.currentVideo
                if (stream == null) {
                    val switcher = session.preloader.switcher
                    val fallback = switcher.startupFallback
                    if (fallback != null) {
                        // The fallback is cleared before use, so a second timeout takes the
                        // failure path.
                        switcher.startupFallback = null
                        (switcher.host as PlayerHost).switchTrack(fallback, false)
                        // Rearms this same runnable 30000 ms later to watch the fallback's
                        // startup.
                        session.handler.postDelayed(this, 30000L)
                        return
                    }
                }
                session.diagnostics.log(
                    "PrilaRiaPlayer",
                    if (stream == null) "STREAM_TIMEOUT" else "PREPARE_TIMEOUT",
                    session.clock.time,
                )
                // The stream is cleared and the player is stopped before the error is shown.
                session.currentVideo = null
                player.stop()
                player.clearMediaItems()
                session.showFailure(ErrorKind.UNAVAILABLE)
            }
            else -> {
                val session = session
                // The tick reposts itself only at the end, so returning here ends the loop until
                // something posts it again.
                if (!session.active) return
                val player = session.getPlayer() ?: return

                session.preloader.switcher.upgradeQuality()
                if (session.controls.controlsState != ControlsMode.HIDDEN) session.updateControls()
                session.prefetcher.tick()
                // Progress is saved while the player is playing once 30000 ms have passed since lastTickTime,
                // which switchTrack resets.
                if (player.isPlaying && SystemClock.uptimeMillis() - session.lastTickTime >= 30000L) {
                    session.saveProgress()
                }

                if (player.isPlaying) {
                    val host = session.getCurrentQueueItem()
                    if (host != null) {
                        val current = host.currentItem()
                        if (current != null) {
                            val id = current.id
                            // Setting pendingVideoId below to this id keeps later ticks from
                            // requesting the same next video every 500 ms, and no request is made
                            // while a load can still be canceled.
                            if (id != session.pendingVideoId && session.loadCanceler == null) {
                                val item = session.currentVideo
                                if (item != null && !item.live && session.shouldAutoAdvance(host)) {
                                    val duration = player.duration
                                    // Незадолго до конца видео заранее запрашиваем следующее.
                                    if (duration != -9223372036854775807L && duration - player.currentPosition <= 45000L) {
                                        session.pendingVideoId = id
                                        session.repository.prefetch(current, FocusMode.UP_NEXT)
                                    }
                                }
                            }
                        }
                    }
                }
                session.updateUpNextCountdown()
                // Rescheduled every 500 ms only while the session is active and still has a
                // player.
                if (session.active && session.hasPlayer()) session.handler.postDelayed(this, 500L)
            }
        }
    }
}

/** The name PlaybackController uses for this class. */
typealias ControllerTask = PlaybackWatchdog
