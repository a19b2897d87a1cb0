/*
 * A task the player posts on its handler; kind 26 is the sleep timer's deadline, which lets
 * scheduleSleepTimer find the deadline passed and stop playback.
 */
package shared

import dev.prilaria.tv.player.PlaybackController

class TaskRunnable(private val kind: Int, private val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            26 -> (target as PlaybackController).scheduleSleepTimer()
        }
    }
}
