/*
 * Passes the b1_2 to m_2 and overrides its command methods so play, pause, stop, restart and seek
 * are sent to onCommand as command objects. Every seek path ends in K, which emits a SeekCommand.
 * Step seeks read seekStep on each call, and the available commands are the wrapped set plus
 * ALWAYS_AVAILABLE_COMMANDS.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.ValueSupplier
import g.m_2
import o0.b1_2
import o0.w0_2
import o0.x0_2

class PlaybackCommands(player: b1_2, seekStep: ValueSupplier, startAtEnd: ValueSupplier, val onCommand: PlayerCallbackAdapter) : m_2(player) {

    val seekStep: ValueSupplier
    val startAtEnd: ValueSupplier

    init {
        this.seekStep = seekStep
        this.startAtEnd = startAtEnd
    }

    override fun F() {
        onCommand.invoke(PauseCommand)
    }

    override fun H0() {
        onCommand.invoke(RestartCommand)
    }

    override fun I0() {
        K((a as b1_2).M0() + (seekStep.get() as Number).toLong())
    }

    override fun J0() {
        // Clamped at 0: a value of 3000 with a 10000 step seeks to 0, not -7000.
        K(maxOf(0L, (a as b1_2).M0() - (seekStep.get() as Number).toLong()))
    }

    override fun K(l: Long) {
        this.onCommand.invoke(SeekCommand(l))
    }

    override fun P() {
        this.onCommand.invoke(StopCommand)
    }

    override fun T(z: Boolean) {
        if (z) j0() else F()
    }

    override fun b0() {
        H0()
    }

    override fun j0() {
        this.onCommand.invoke(PlayCommand)
    }

    override fun l(i: Int, l: Long) {
        K(l)
    }

    override fun m(): x0_2 {
        val builder = w0_2((a as b1_2).m())
        builder.a.c(*ALWAYS_AVAILABLE_COMMANDS)
        return builder.b()
    }

    /**
     * Linear search of ALWAYS_AVAILABLE_COMMANDS; the wrapped b1_2 is asked only when i is absent.
     */
    override fun m0(i: Int): Boolean {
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
        return found || (a as b1_2).m0(i)
    }

    override fun w() {
        P()
    }

    override fun x() {
        var l = 0L
        // With startAtEnd true the seek goes to the duration only if it is positive; otherwise it
        // goes to 0.
        if (this.startAtEnd.get() as Boolean) {
            val duration: Long = (a as b1_2).getDuration()
            if (duration > 0) l = duration
            K(l)
        } else {
            K(l)
        }
    }

    companion object {
        // Commands always reported as available.
        @JvmField
        val ALWAYS_AVAILABLE_COMMANDS: IntArray = intArrayOf(9, 8, 7, 6)
    }
}
