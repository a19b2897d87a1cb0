/*
 * The player layer's own key handling, before normal dispatch (MainActivity handles the media
 * keys). While a full-size player shows and no overlay is open: OK skips an offered segment or
 * returns from a skip, else brings up the full controls; left and right seek while the buttons
 * are not showing; up and down bring up the controls; back hides them. Any other key keeps
 * showing controls from hiding. Unhandled keys go on to normal dispatch.
 */
package dev.prilaria.tv.player

import android.view.KeyEvent
import dev.prilaria.tv.browse.SeekController
import dev.prilaria.tv.shell.OverlayHost

class KeyRouter(
    val overlays: OverlayHost,
    val controls: PlayerControls,
    val seek: SeekController,
    val segments: SegmentsController,
    val menus: PanelHost,
    val owner: ControllerCallbacks,
) {
    fun onKey(event: KeyEvent): Boolean {
        val controller = owner.controller
        if (!controller.hasPlayer || controls.isMini || overlays.isOpen()) return false
        val down = event.action == KeyEvent.ACTION_DOWN
        val hidden = controls.mode == ControlsMode.HIDDEN
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (!hidden) return false
                if (down && event.repeatCount == 0 && !segments.skipCurrent() && !segments.undoSkip()) {
                    controls.showMode(ControlsMode.FULL)
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (controls.mode == ControlsMode.FULL) return false
                seek.step(event, event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (!hidden) return false
                if (down) controls.showMode(ControlsMode.FULL)
                return true
            }
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE -> {
                if (hidden) return false
                if (down && event.repeatCount == 0) controls.hide()
                return true
            }
        }
        if (!hidden) controls.touch()
        return false
    }
}
