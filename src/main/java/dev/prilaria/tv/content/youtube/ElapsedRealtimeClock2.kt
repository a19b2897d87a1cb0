/*
 * Provides elapsed milliseconds since boot, deep sleep included, as an invocable clock.
 */
package dev.prilaria.tv.content.youtube

import android.os.SystemClock

/** Monotonic clock: [SystemClock.elapsedRealtime]. */
object ElapsedRealtimeClock2 : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
