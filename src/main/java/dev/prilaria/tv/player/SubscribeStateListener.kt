/*
 * Told when the subscription state of the more menu's channel changes; the open more menu redraws
 * its rows.
 */
package dev.prilaria.tv.player

class SubscribeStateListener(private val menus: MenuBuilder, private val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(state: Any?): Any? = (menus.overlayHandle?.value as? () -> Any?)?.invoke()
}
