/*
 * Supplies the milliseconds since boot, counting deep sleep, through one shared function instance.
 */
package dev.prilaria.tv.content.youtube

import android.os.SystemClock

class ElapsedRealtimeClock : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()

    companion object {
        @JvmField
        val CLOCK = ElapsedRealtimeClock()
    }
}
