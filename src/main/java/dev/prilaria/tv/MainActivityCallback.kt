/*
 * Four one-argument callbacks bound to a MainActivity, chosen by caseIndex: a network-change
 * listener, a rail section selection, an autoplay start for a video, and a voice search launcher.
 * The voice case stores its completion in pendingSearch before launching and clears it again if
 * launching fails. invoke returns Unit in every case.
 */
package dev.prilaria.tv

import android.content.ActivityNotFoundException
import dev.prilaria.tv.content.NetworkChange
import dev.prilaria.tv.content.NetworkMonitor
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.player.ItemRequest
import dev.prilaria.tv.player.PlaybackQueue
import dev.prilaria.tv.shell.RailDestination

// One-argument callbacks bound to MainActivity; caseIndex selects the behaviour.
class MainActivityCallback(val activity: MainActivity, val caseIndex: Int) :
    (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(arg: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val change = arg as NetworkChange
                when (change) {
                    // A lost network only shows the network_lost text on the HUD toast; the player
                    // is left alone.
                    NetworkChange.LOST -> {
                        val hudToast = activity.hudToast
                        val string = activity.getString(R.string.network_lost)
                        hudToast.show(string)
                    }

                    // Retry a failed stream when the network comes back.
                    NetworkChange.RESTORED -> {
                        // A retry needs a player that recorded a failure code and is in the failed
                        // state.
                        val player = activity.player
                        if (player != null) {
                            val integer = player.failureCode
                            if (integer != null) {
                                val intValue: Int = integer
                                if (player.failed) {
                                    val networkState = NetworkMonitor.networkState
                                    // For example, failureCode 2 with 3 attempts retries, while 3
                                    // with 3 does not; the network state must also be finished.
                                    if (networkState.finished && intValue < networkState.attempts) {
                                        // Clearing the code means a later restore finds null and
                                        // does not retry the same failure again.
                                        player.failureCode = null
                                        player.retry()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            1 -> {
                val destination = arg as RailDestination
                activity.selectSection(destination, true)
            }

            2 -> {
                val video = arg as Video
                // Starts a one-video queue from the beginning, flagged as autoplay.
                activity.startPlayback(ItemRequest(PlaybackQueue(video)), fromAutoplay = true)
            }

            else -> {
                // If no activity can handle the intent, finish the request with no result.
                val done = arg as (String?) -> Unit
                activity.pendingSearch = done
                // pendingSearch already holds done here; if launching throws, it is reset before
                // done is called so no stale callback remains.
                try {
                    val intent = activity.voiceIntent()
                    activity.voiceLauncher.launch(intent)
                } catch (e: ActivityNotFoundException) {
                    activity.pendingSearch = null
                    done.invoke(null)
                }
            }
        }
        return Unit
    }
}
