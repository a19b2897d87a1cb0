/*
 * Supplies milliseconds since boot, deep sleep included, as a callable source for phase timing.
 */
package dev.prilaria.tv.content.youtube

import android.os.SystemClock

/** Monotonic time source: [SystemClock.elapsedRealtime]. */
object ElapsedRealtimeSource2 : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
