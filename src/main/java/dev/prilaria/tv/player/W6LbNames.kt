/* Names the account's deferred actions (ActionTask kinds 5 and 6) read on the player's info panels. */
package dev.prilaria.tv.player

import android.view.View
import dev.prilaria.tv.browse.ChannelSubscribeController

/** The more menu's subscribe loader. */
val MenuBuilder.subscription: ChannelSubscribeController? get() = loader

/** Binds an icon and a label onto a menu row, as [MenuBuilder.bindMenuItem] does. */
fun MenuBuilder.Companion.bindButton(view: View, icon: Int, label: String) = MenuBuilder.bindMenuItem(view, icon, label)

/**
 * The controls-mode action (ActionRunner kind 22) reads the controls' lock as `engine.config.controlsLocked`:
 * the lock lives on the controls overlay the menus drive.
 */
val PlayerMenuController.engine: PlayerMenuController get() = this
val PlayerMenuController.config: ControlsOverlay get() = playerLayer
