/*
 * Wraps the player in a ForwardingPlayer and overrides its command methods so play, pause, stop, restart and seek
 * are sent to onCommand as command objects. Every seek path ends in seekTo(Long), which emits a SeekCommand.
 * Step seeks read seekStep on each call, and the available commands are the wrapped set plus
 * ALWAYS_AVAILABLE_COMMANDS.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.ValueSupplier
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player

class PlaybackCommands(player: Player, seekStep: ValueSupplier, startAtEnd: ValueSupplier, val onCommand: (PlayerCommand) -> Unit) : ForwardingPlayer(player) {

    val seekStep: ValueSupplier
    val startAtEnd: ValueSupplier

    init {
        this.seekStep = seekStep
        this.startAtEnd = startAtEnd
    }

    override fun pause() {
        onCommand.invoke(PauseCommand)
    }

    override fun seekToPrevious() {
        onCommand.invoke(RestartCommand)
    }

    override fun seekForward() {
        seekTo(wrappedPlayer.currentPosition + (seekStep.get() as Number).toLong())
    }

    override fun seekBack() {
        // Clamped at 0: a value of 3000 with a 10000 step seeks to 0, not -7000.
        seekTo(maxOf(0L, wrappedPlayer.currentPosition - (seekStep.get() as Number).toLong()))
    }

    override fun seekTo(l: Long) {
        this.onCommand.invoke(SeekCommand(l))
    }

    override fun stop() {
        this.onCommand.invoke(StopCommand)
    }

    override fun setPlayWhenReady(z: Boolean) {
        if (z) play() else pause()
    }

    override fun seekToPreviousMediaItem() {
        seekToPrevious()
    }

    override fun play() {
        this.onCommand.invoke(PlayCommand)
    }

    override fun seekTo(i: Int, l: Long) {
        seekTo(l)
    }

    override fun getAvailableCommands(): Player.Commands {
        val builder = wrappedPlayer.availableCommands.buildUpon()
        builder.addAll(*ALWAYS_AVAILABLE_COMMANDS)
        return builder.build()
    }

    /**
     * Linear search of ALWAYS_AVAILABLE_COMMANDS; the wrapped player is asked only when i is absent.
     */
    override fun isCommandAvailable(i: Int): Boolean {
        val commands = ALWAYS_AVAILABLE_COMMANDS
        var found = false
        var index = 0
        while (true) {
            if (index >= commands.size) {
                index = -1
                break
            } else if (i == commands[index]) {
                break
            } else {
                index++
            }
        }
        if (index >= 0) {
            found = true
        }
        return found || wrappedPlayer.isCommandAvailable(i)
    }

    override fun release() {
        stop()
    }

    override fun seekToNext() {
        var l = 0L
        // With startAtEnd true the seek goes to the duration only if it is positive; otherwise it
        // goes to 0.
        if (this.startAtEnd.get() as Boolean) {
            val duration: Long = wrappedPlayer.duration
            if (duration > 0) l = duration
            seekTo(l)
        } else {
            seekTo(l)
        }
    }

    companion object {
        // Commands always reported as available.
        @JvmField
        val ALWAYS_AVAILABLE_COMMANDS: IntArray = intArrayOf(9, 8, 7, 6)
    }
}

/** The name MainActivity uses for this class. */
typealias SessionPlayer = PlaybackCommands
