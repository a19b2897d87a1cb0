/*
 * Content event carrying a player command for ControllerCallback to run or apply.
 */
package dev.prilaria.tv.content

import dev.prilaria.tv.player.PlayerCommand

data class Control(val command: PlayerCommand) : ContentTag

/** The control event under the name some callers use. */
typealias ControlEvent = Control
