/*
 * Acts on a MenuBuilder when invoked, and ignores the argument. Mode 0 runs the ActionTask held by
 * the overlay handle, and does nothing if no handle exists. Any other mode closes the overlays,
 * dismisses the provider and then starts sign-in from the menu's actions.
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
                VideoActionMenus.signInFromMenu(owner.actions)
            }
            else -> {
                owner.overlays.close()
                owner.provider.dismiss()
                VideoActionMenus.signInFromMenu(owner.actions)
            }
        }
    }
}
