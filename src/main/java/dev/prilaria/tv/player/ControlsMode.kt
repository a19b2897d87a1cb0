/*
 * What the player's controls show: nothing, the progress strip alone, or the full controls.
 */
package dev.prilaria.tv.player

enum class ControlsMode { HIDDEN, STRIP, FULL }
