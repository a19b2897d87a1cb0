/*
 * A single callback whose kind, fixed at construction, picks the player menu it serves: quality
 * labels, play-end mode, video scale or chapter seek. Kind 0 returns a label string. All other
 * kinds change the session or the view layer and return Unit.
 */
package dev.prilaria.tv.player

import android.os.SystemClock
import dev.prilaria.tv.content.Chapter

class PlayerCallback(
    private val context: PlayerMenuController,
    private val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        when (kind) {
            // Video quality
            0 -> {
                val q = o as VideoQuality?
                return if (q == null) {
                    val tracks = context.textTracks
                    val nodes = context.trackManager
                    tracks.getPlayingQuality(nodes.session.getPlayer(), nodes.getChoices())?.let { tracks.getQualityTitle(it) }
                } else {
                    context.textTracks.describeQuality(q)
                }
            }
            // Play end mode
            1 -> {
                val chosen = o as PlayEndMode
                // Picking after-video once the session has ended does nothing, so the timer keeps
                // its old mode and deadline.
                if (chosen == PlayEndMode.AFTER_VIDEO && context.trackManager.session.ended) return Unit
                val session = context.trackManager.session
                val timer = session.sleepTimer
                val elapsedRealtime = SystemClock.elapsedRealtime()
                timer.primary = chosen
                // The deadline is absolute on the elapsedRealtime clock: durationMs 600000 picked
                // at time 1000 gives 601000. A mode with no duration sets it to null.
                timer.secondary = chosen.durationMs?.let { elapsedRealtime + it.toLong() }
                // Both timer fields are set before the notify and the check, so both see the new
                // mode.
                PlaybackController.notifySleepTimerChanged(session)
                session.checkSleepTimer()
                return Unit
            }
            // Scale mode
            2 -> {
                val scale = o as ScaleMode
                val layer = context.playerLayer
                layer.videoScale = scale
                // The scale is both stored and applied to the frame, so the kept value and the
                // displayed scale match.
                layer.videoFrame.setScale(scale)
                return Unit
            }
            // Chapter seek
            else -> {
                val chosen = o as Chapter
                // Any pending advance is cleared before the seek; the controls are refreshed after
                // it.
                context.trackManager.session.clearAdvance()
                context.browser.seekTo(chosen.startMs)
                PlaybackController.updateControls(context.trackManager.session)
                return Unit
            }
        }
    }
}
