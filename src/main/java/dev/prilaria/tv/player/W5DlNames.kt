/* Names MainActivity gives to members of the player classes. */
package dev.prilaria.tv.player

/** MainActivity's name for the scrub position the seek bar draws (null: none). */
var SeekBar.preview: Float?
    get() = previewFraction
    set(value) { previewFraction = value }

/** MainActivityProvider's name for the up-next card's armed flag (the countdown's end plays the next video). */
var PlayerMenuController.armed: Boolean
    get() = playerLayer.upNext.armed
    set(value) { playerLayer.upNext.armed = value }

/** MainActivityProvider's name for the player layer that takes focus when no control does. */
val ControlsOverlay.container: PlayerLayer
    get() = playerLayer

/** MainActivityProvider's name for rearming the controls' auto-hide timer. */
fun ControlsOverlay.reveal() = touch()
