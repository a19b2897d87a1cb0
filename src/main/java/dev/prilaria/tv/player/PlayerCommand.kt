/*
 * A transport command for the player, from the media keys, the media session or the remote link;
 * PlaybackController.handleCommand runs it.
 */
package dev.prilaria.tv.player

sealed class PlaybackCommand {
    object Play : PlaybackCommand()
    object Pause : PlaybackCommand()
    object Stop : PlaybackCommand()
    object Restart : PlaybackCommand()
    object Next : PlaybackCommand()
    object Previous : PlaybackCommand()
    data class Seek(val positionMs: Long) : PlaybackCommand()
}

typealias PlayerCommand = PlaybackCommand
typealias PlayCommand = PlaybackCommand.Play
typealias PauseCommand = PlaybackCommand.Pause
typealias StopCommand = PlaybackCommand.Stop
typealias RestartCommand = PlaybackCommand.Restart
typealias NextCommand = PlaybackCommand.Next
typealias PreviousCommand = PlaybackCommand.Previous
typealias SeekCommand = PlaybackCommand.Seek
typealias ResumeCommand = PlaybackCommand.Play
