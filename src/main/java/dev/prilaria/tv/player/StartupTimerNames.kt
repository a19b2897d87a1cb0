/*
 * The names PlayerListener, PlaybackWatchdog and PlayerOverlayActions call on the startup timer,
 * each on the member that does that work.
 */
package dev.prilaria.tv.player

import android.os.SystemClock
import dev.prilaria.tv.content.youtube.StartupTimer

/** True while a start is being measured (the first ready state is still to come). */
fun StartupTimer.isPending(): Boolean = isMeasuring()

/** Milliseconds since the measured start; 0 when nothing is measured. */
fun StartupTimer.elapsedMs(): Long = if (isMeasuring()) SystemClock.elapsedRealtime() - startedAt else 0L

val StartupTimer.time: Long
    get() = elapsedMs()

/** The last startup measurement taken, null before the first. */
val StartupTimer.startup: Any?
    get() = this.last


private val readyTimes = java.util.WeakHashMap<StartupTimer, Long>()

/** When the measured start's stream was resolved and handed to the player (startStream sets it). */
var StartupTimer.readyAt: Long
    get() = readyTimes[this] ?: startedAt
    set(value) {
        readyTimes[this] = value
    }
