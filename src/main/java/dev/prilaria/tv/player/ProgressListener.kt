/*
 * What PlayerListener tells on position, play-state and timeline events: the controller's time
 * text, seek bar, chapter label and skip segments follow the player.
 */
package dev.prilaria.tv.player

class ProgressListener(private val controller: PlaybackController) {
    fun update() = controller.updateProgress()
}
