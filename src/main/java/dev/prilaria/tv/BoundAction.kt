/*
 * A player controller's action bound as a value supplier (the info panels' provider). Kind 3
 * minimises the player, as the more menu's rows do before sign-in opens over it.
 */
package dev.prilaria.tv

import dev.prilaria.tv.player.PlaybackController
import dev.prilaria.tv.player.PlayerSelections

class BoundAction(private val controller: PlaybackController, private val kind: Int) : ValueSupplier {
    override fun get(): Any? {
        when (kind) {
            3 -> PlayerSelections(controller).minimize()
        }
        return Unit
    }
}
