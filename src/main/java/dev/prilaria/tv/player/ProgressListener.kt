/*
 * What PlayerListener tells on position, play-state and timeline events: the controller's time
 * text, seek bar, chapter label and skip segments follow the player, and the state listener (the
 * phone remote) hears of the change.
 */
package dev.prilaria.tv.player

class ProgressListener(private val controller: PlaybackController) {
    fun update() { controller.updateProgress(); controller.onStateChanged?.invoke() }
}
