/*
 * Runs the work for a fired timeout, picked by kind: cancel a call, handle a timed-out x_2
 * stream and its s_2 connection, or close a Socket. raiseTimeout and newTimeoutException let
 * callers turn the state reported by exit() into a SocketTimeoutException.
 */
package app.socket

import app.support.AppHelpers
import h8.k_2
import h8.s_2
import h8.x_2
import okio.AsyncTimeout
import m8.o_2
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.RejectedExecutionException
import java.util.logging.Level

/** Timeout handlers; [kind] selects what [timedOut] does with [target] when it times out. */
class TimeoutTask(
    val kind: Int,
    val target: Any?,
) : AsyncTimeout() {
    public override fun timedOut() {
        when (kind) {
            0 -> (target as okhttp3.Call).cancel()
            1 -> {
                val stream = target as x_2
                // Calls H on the connection with the stream's c and 6 only when the stream's d(6)
                // returns true.
                if (stream.d(6)) {
                    stream.d.H(stream.c, 6)
                }
                val connection: s_2 = (target as x_2).d
                synchronized(connection) {
                    // Returning here leaves j entirely, so nothing is submitted while w is below
                    // v_3; otherwise v_3 goes up by one and x is set one second (1,000,000,000 ns)
                    // from now.
                    if (connection.w < connection.v_3) return
                    connection.v_3++
                    connection.x = System.nanoTime() + 1_000_000_000L
                }
                try {
                    // Submitted outside the synchronized block, so the executor call never runs
                    // while the connection's lock is held.
                    connection.r.execute(k_2(connection, arrayOf<Any?>(connection.n)))
                } catch (ignored: RejectedExecutionException) {
                    // The task could not be scheduled; nothing else to do.
                }
            }
            else -> {
                val socket = target as Socket
                try {
                    socket.close()
                } catch (e: Exception) {
                    o_2.a.log(
                        Level.WARNING,
                        "Failed to close timed out socket " + socket,
                        e,
                    )
                } catch (e: AssertionError) {
                    // Only assertion errors that AppHelpers marks as ignorable are logged; any
                    // other one propagates to the caller of j.
                    if (!AppHelpers.isIgnorableError(e)) throw e
                    o_2.a.log(
                        Level.WARNING,
                        "Failed to close timed out socket " + socket,
                        e,
                    )
                }
            }
        }
    }

    fun raiseTimeout() {
        if (exit()) {
            throw newTimeoutException(null)
        }
    }

    /**
     * Every kind yields the same SocketTimeoutException with the message timeout, carrying cause
     * only when one is given.
     */
    public override fun newTimeoutException(cause: IOException?): IOException =
        when (kind) {
            1 -> {
                val e = SocketTimeoutException("timeout")
                if (cause != null) e.initCause(cause)
                e
            }

            else -> {
                val e = SocketTimeoutException("timeout")
                if (cause != null) e.initCause(cause)
                e
            }
        }

    constructor(socket: Socket) : this(2, socket)
}
