/*
 * Returns elapsedRealtime milliseconds, which include deep sleep, through a shared singleton
 * instance.
 */
package dev.prilaria.tv.content.youtube

import android.os.SystemClock

class ElapsedRealtimeSource : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()

    companion object {
        @JvmField
        val CLOCK = ElapsedRealtimeSource()
    }
}
