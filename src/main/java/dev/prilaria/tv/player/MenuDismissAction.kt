/*
 * Closing actions of the player's menus. For a PlayerMenuController the menu is no longer shown.
 * For the more menu's MenuBuilder they are ViewLifecycleAction's kinds: kind 0 runs once the panel
 * has closed and forgets the open menu; kind 1 tells whether the panel is still the one on top, so
 * a row acts (and closes it) only from the open menu.
 */
package dev.prilaria.tv.player

import android.view.View

fun MenuDismissAction(owner: MenuBuilder, panel: View?, kind: Int): ViewLifecycleAction = ViewLifecycleAction(owner, panel, kind)

fun MenuDismissAction(owner: PlayerMenuController, @Suppress("UNUSED_PARAMETER") kind: Int): () -> Any? = {
    owner.menuShown = false
    Unit
}
