/*
 * Provides SystemClock.elapsedRealtime, time since boot including sleep, as a function value.
 */
package dev.prilaria.tv.player

import android.os.SystemClock

object ElapsedRealtimeClock : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
