/*
 * The player's seek engine: left/right keys move a pending scrub position by a step that grows
 * while the key is held, the seek bar's preview bubble shows it, and a commit seeks the player.
 * Live streams seek within the seekable window up to the live edge.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.media3.common.C
import androidx.media3.common.Player
import dev.prilaria.tv.player.ControllerCallbacks
import dev.prilaria.tv.player.HoldTimer
import dev.prilaria.tv.player.PlayerControls
import dev.prilaria.tv.player.SeekState

class SeekController(
    val context: Context,
    val handler: Handler,
    val controls: PlayerControls,
    /** Until when the up-next card waits after the position was moved. */
    val hold: HoldTimer,
    val owner: ControllerCallbacks,
) {
    /** The pending target; scrub.position reads the same value. */
    val seekState = SeekState()
    val scrub = Scrub()

    /** The seek step setting in seconds (MainActivity sets it from the playback defaults). */
    val stallGuard = StepSetting(10)

    inner class Scrub {
        val position: Long?
            get() = seekState.pendingMs
    }

    class StepSetting(@JvmField var limitMs: Int)

    /** ActionDispatcher's names for owner and for a pending target. */
    val host: ControllerCallbacks
        get() = owner
    val pending: Boolean
        get() = seekState.pendingMs != null

    private val player: Player?
        get() = owner.controller.player

    /** True once the player has played or been moved to the end of the media. */
    val reachedEnd: Boolean
        get() = player?.playbackState == Player.STATE_ENDED

    // A commit runs on its own once the keys have been still for this long.
    private val commitTask = Runnable { commitSeek() }

    fun canSeek(): Boolean = player?.isCurrentMediaItemSeekable == true

    fun isSeekable(): Boolean = canSeek()

    /** The live edge in the player's position scale, or null when the window can't be seeked. */
    fun liveEdge(player: Player, seekable: Boolean): Long? {
        if (!seekable) return null
        val duration = player.duration
        return if (duration == C.TIME_UNSET || duration <= 0L) null else duration
    }

    fun getLiveStartMs(player: Player, seekable: Boolean): Long? = liveEdge(player, seekable)

    /** How far the position is behind the live edge ("-m:ss"), or null at the edge. */
    fun liveLabel(position: Long, edge: Long?): String? {
        if (edge == null) return null
        val behind = edge - position
        return if (behind < 1000L) null else "-" + Durations.format((behind / 1000L).toInt())
    }

    /** MainActivity's name for [handleSeekKey]: the media keys seek as left and right do. */
    fun step(event: KeyEvent, forward: Boolean) {
        handleSeekKey(event, forward)
    }

    /** Moves the pending target one step; the step doubles every ten repeats of a held key. */
    private fun moveTarget(event: KeyEvent, forward: Boolean) {
        val player = player ?: return
        val base = stallGuard.limitMs * 1000L
        val step = base shl minOf(event.repeatCount / 10, 4)
        val from = seekState.pendingMs ?: player.currentPosition
        val duration = player.duration
        val end = if (duration == C.TIME_UNSET || duration <= 0L) Long.MAX_VALUE else duration
        val target = (if (forward) from + step else from - step).coerceIn(0L, end)
        seekState.pendingMs = target
        hold.until = SystemClock.uptimeMillis() + HOLD_MS
        showPreview(target, end)
        owner.controller.updateProgress()
    }

    /** Steps on each press and repeat; the target is committed once the keys are still. */
    fun handleSeekKey(event: KeyEvent, forward: Boolean): Boolean {
        if (!canSeek()) return false
        handler.removeCallbacks(commitTask)
        if (event.action == KeyEvent.ACTION_DOWN) {
            moveTarget(event, forward)
        } else if (seekState.pendingMs != null) {
            handler.postDelayed(commitTask, COMMIT_DELAY_MS)
        }
        controls.touch()
        return true
    }

    /** Seeks the player to the pending target and clears the preview. */
    fun commitSeek() {
        handler.removeCallbacks(commitTask)
        val target = seekState.pendingMs ?: return
        hideSeekOverlay()
        seekTo(target)
    }

    fun seekTo(ms: Long) {
        val player = player ?: return
        seekState.positionMs = ms
        hold.until = SystemClock.uptimeMillis() + HOLD_MS
        player.seekTo(ms)
        owner.controller.updateProgress()
    }

    /** Seeks and shows the controls so the new position is seen. */
    fun seekAndReveal(ms: Long) {
        hideSeekOverlay()
        seekTo(ms)
        controls.touch()
    }

    fun clearScrub() {
        handler.removeCallbacks(commitTask)
        seekState.pendingMs = null
    }

    /** Hides the preview bubble; a pending target stays until hideSeekOverlay. */
    fun clearPreview() {
        controls.seekThumbnails.hide()
    }

    /** Drops a pending target without seeking and hides its preview. */
    fun hideSeekOverlay() {
        clearScrub()
        clearPreview()
    }

    /** The same, when the controls hide or playback stops. */
    fun cancel() = hideSeekOverlay()

    /** Forgets the pending target and the hold. */
    fun reset() {
        cancel()
        hold.until = 0L
    }

    private fun showPreview(target: Long, end: Long) {
        val preview = controls.seekPreview
        preview.seekBar = controls.seekBar
        preview.fraction = if (end == Long.MAX_VALUE) 0f else target.toFloat() / end
        preview.timeText = Durations.format((target / 1000L).toInt())
        if (preview.visibility != View.VISIBLE) {
            preview.visibility = View.VISIBLE
            preview.onVisibilityChanged?.invoke(true)
        }
        preview.invalidate()
    }

    private companion object {
        const val HOLD_MS = 3000L
        const val COMMIT_DELAY_MS = 800L
    }
}
