/*
 * Routes events from one lounge session into its PlaybackController, and drops any event whose
 * connection is no longer the controller's current one. PlaybackController.setConnected builds two
 * instances per connection: kind 0 receives PhoneCastStatus updates and passes them to setState,
 * and any other kind receives ContentTag commands. Commands act only while the state is CONNECTED.
 * They either drive the player through playerSink or, while a video is being fetched, edit the
 * PendingLoad and republish it through updatePlayback.
 */
package dev.prilaria.tv.content

import dev.prilaria.tv.ActionLambda2
import dev.prilaria.tv.player.NextCommand
import dev.prilaria.tv.player.PauseCommand
import dev.prilaria.tv.player.PreviousCommand
import dev.prilaria.tv.player.ResumeCommand
import dev.prilaria.tv.player.SeekCommand

class ControllerCallback(
    private val controller: PlaybackController,
    private val connection: DolbyCodec,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val event = value as PhoneCastStatus
                if (controller.isCurrent(connection)) controller.setState(event)
            }

            else -> {
                val event = value as ContentTag
                if (controller.state.phase == ConnectionState.CONNECTED && controller.isCurrent(connection)) {
                    val dispatcher = controller.playerSink
                    when (event) {
                        is Load -> {
                            controller.cancelLoad()
                            val videoId = event.videoId
                            val currentLoad = PendingLoad(event.positionMs, videoId)
                            controller.currentLoad = currentLoad
                            // The load is stored as currentLoad before fetching, so a later Load,
                            // a NodeUtils event or a disconnect can cancel it through cancelLoad.
                            currentLoad.cancelable = controller.fetchFunction.invoke(
                                videoId,
                                ActionLambda2(controller, currentLoad, connection, 7),
                            ) as CancelableJob
                            // The fetch call may already have replaced or cleared currentLoad; the
                            // identity check then skips publishing a stale position.
                            if (controller.currentLoad === currentLoad) controller.updatePlayback(immediate = false)
                        }

                        is Control -> {
                            val load = controller.currentLoad
                            if (load == null) {
                                dispatcher.invoke(event.command)
                            } else {
                                // While a video is still loading, commands only update the pending load
                                when (val command = event.command) {
                                    ResumeCommand -> load.active = true
                                    PauseCommand -> load.active = false
                                    is SeekCommand -> {
                                        // A seek during loading moves the pending start position
                                        // and publishes it as a non-forced update.
                                        load.timestampMillis = command.positionMs
                                        controller.updatePlayback(immediate = false)
                                    }
                                    NextCommand, PreviousCommand -> {}
                                    else -> throw NoWhenBranchMatchedException()
                                }
                            }
                        }

                        NodeUtils -> {
                            // Any pending load is cancelled before pausing, and the state is
                            // republished only when a load was actually dropped.
                            val cancelled = controller.cancelLoad()
                            dispatcher.invoke(PauseCommand)
                            if (cancelled) controller.updatePlayback(immediate = false)
                        }

                        // Passing immediate = true makes the resulting publication forced.
                        SyncRequest -> controller.updatePlayback(immediate = true)

                        else -> throw NoWhenBranchMatchedException()
                    }
                }
            }
        }
    }

}
