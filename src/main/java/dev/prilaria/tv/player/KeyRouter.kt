/*
 * The player layer's own key handling, before normal dispatch (MainActivity handles the media
 * keys). The work is PlayerCallbackAdapter's kind 6 (D-pad scrubbing, showing and hiding the
 * controls, select to play, pause, restart or skip a segment), which reads the collaborators
 * under the names below.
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
    /** The up-next suggestions open from the player's menus. */
    val suggestions: PanelHost
        get() = menus
    val selections: ControllerCallbacks
        get() = owner

    private val keyHandler = PlayerCallbackAdapter(6, this)

    fun onKey(event: KeyEvent): Boolean = keyHandler(event) as Boolean
}

/** PlayerCallbackAdapter's name for this class. */
typealias KeyHandler = KeyRouter
