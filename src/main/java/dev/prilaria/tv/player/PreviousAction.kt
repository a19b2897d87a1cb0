/*
 * What the previous command does: restart the current video, play the previous one, or nothing.
 */
package dev.prilaria.tv.player

enum class PreviousAction {
    RESTART,
    PLAY_PREVIOUS,
    NONE,
}
