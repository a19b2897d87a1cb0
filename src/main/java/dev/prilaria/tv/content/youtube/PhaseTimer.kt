/*
 * Records laps of stream preparation and folds them into a StreamTiming. Each mark stores the
 * milliseconds since the previous mark under a phase name, so marks must be called in the order
 * the phases finish. toTimings then groups the laps by name into totals.
 */
package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.PlayerClient
import dev.prilaria.tv.content.StreamSource
import dev.prilaria.tv.content.StreamTiming
import dev.prilaria.tv.player.ElapsedRealtimeClock

/**
 * Attributes stream-prep time to named phases so the trace shows where the time went.
 */
class PhaseTimer {
    // The timer starts when it is made, so the first lap covers the wait before the lookup runs.
    @JvmField
    var startNanos: Long = ElapsedRealtimeSource2()

    @JvmField
    var last: Long = startNanos

    @JvmField
    var marks: Any? = ArrayList<Pair<String, Long>>()

    /** The start under the name the lookup task reads it by. */
    val startTime: Long get() = startNanos

    /** Elapsed since start, or null when not started. */
    fun getElapsedSinceStart(): Long? =
        if (startNanos < 0L) null else (ElapsedRealtimeClock.invoke() as Number).toLong() - startNanos

    val isStarted: Boolean get() = startNanos >= 0L

    /** Records the time since the previous checkpoint under [phase] (e.g. "auth", "wait", "manifest"). */
    fun mark(phase: String) {
        val now = ElapsedRealtimeSource2()
        @Suppress("UNCHECKED_CAST")
        (marks as ArrayList<Pair<String, Long>>).add(Pair(phase, now - last))
        // Advancing last makes each lap cover only the time since the previous mark, not since the
        // start.
        last = now
    }

    companion object {
        /** Maps the laps into wait/network/manifest totals plus the remaining phases. */
        @JvmStatic
        fun toTimings(n: PhaseTimer): StreamTiming {
            var wait = 0L
            var network = 0L
            var manifest = 0L
            val other = ArrayList<PlayerClient>()
            @Suppress("UNCHECKED_CAST")
            for ((phase, ms) in n.marks as ArrayList<Pair<String, Long>>) {
                // For example, auth 120, tvSession 30, wait 50 and parse 10 give network 150, wait
                // 50, manifest 0 and other [parse 10]. Repeated names are summed, and the source
                // is always FRESH.
                when (phase) {
                    "tvSession", "auth" -> network += ms
                    "wait" -> wait += ms
                    "manifest" -> manifest += ms
                    else -> other.add(PlayerClient(phase, ms))
                }
            }
            return StreamTiming(StreamSource.FRESH, wait, network, other, manifest)
        }
    }
}
