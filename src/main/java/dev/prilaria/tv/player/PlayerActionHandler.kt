/*
 * Acts on a MenuBuilder when invoked. Mode 0 runs the ActionTask held by the overlay handle, and
 * does nothing if no handle exists. Mode 1 closes the overlays, minimises the player and starts
 * sign-in with the argument (the rating's retry) as what runs once signed in; any other mode does
 * the same but ignores the argument.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.account.ActionTask
import dev.prilaria.tv.browse.VideoActionMenus

class PlayerActionHandler(
    val owner: MenuBuilder,
    val mode: Int,
) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        when (mode) {
            0 -> {
                val handle = owner.overlayHandle
                if (handle != null) {
                    (handle.value as ActionTask).run()
                }
            }
            1 -> {
                owner.overlays.close()
                owner.provider.dismiss()
                owner.actions.signIn(it)
            }
            else -> {
                owner.overlays.close()
                owner.provider.dismiss()
                VideoActionMenus.signInFromMenu(owner.actions)
            }
        }
    }
}
