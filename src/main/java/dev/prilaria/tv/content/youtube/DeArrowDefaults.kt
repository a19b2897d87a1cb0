package dev.prilaria.tv.content.youtube

import android.os.SystemClock

/** The DeArrow cache's clock: its 60 s refetch window counts in elapsed-realtime milliseconds. */
object DeArrowDefaults : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
