/*
 * Closing actions of the player's menus. For a PlayerMenuController the menu is no longer shown.
 * For the more menu's MenuBuilder, kind 0 runs once the panel has closed and forgets the open menu;
 * kind 1 closes the panel before a row's action runs.
 */
package dev.prilaria.tv.player

import android.view.View

class MenuDismissAction(private val owner: Any?, private val panel: View?, private val kind: Int) : () -> Any? {
    constructor(owner: Any?, kind: Int) : this(owner, null, kind)

    override fun invoke(): Any? {
        when (owner) {
            is PlayerMenuController -> owner.menuShown = false
            is MenuBuilder -> if (kind == 0) {
                if (owner.overlayHandle?.target === panel) owner.overlayHandle = null
            } else if (panel != null && owner.overlays.isCurrentPanel(panel)) {
                owner.overlays.dismiss()
            }
        }
        return Unit
    }
}
