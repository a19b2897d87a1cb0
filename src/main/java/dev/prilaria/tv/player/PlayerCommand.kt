/*
 * A transport command for the player, from the media keys, the media session or the remote link;
 * PlaybackController.handleCommand runs it.
 */
package dev.prilaria.tv.player

sealed class PlayerCommand {
    object Play : PlayerCommand()
    object Pause : PlayerCommand()
    object Stop : PlayerCommand()
    object Restart : PlayerCommand()
    object Next : PlayerCommand()
    object Previous : PlayerCommand()
    data class Seek(val positionMs: Long) : PlayerCommand()
}

typealias PlaybackCommand = PlayerCommand
typealias PlayCommand = PlayerCommand.Play
typealias PauseCommand = PlayerCommand.Pause
typealias StopCommand = PlayerCommand.Stop
typealias RestartCommand = PlayerCommand.Restart
typealias NextCommand = PlayerCommand.Next
typealias PreviousCommand = PlayerCommand.Previous
typealias SeekCommand = PlayerCommand.Seek
typealias ResumeCommand = PlayerCommand.Play
