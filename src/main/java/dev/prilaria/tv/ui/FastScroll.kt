/*
 * Whether D-pad keys are repeating fast (MainActivity tracks the key timing). While they are, the
 * focus ring snaps instead of sliding, and the listeners in ListenerRegistry (the glow) hold their
 * tint until scrolling ends.
 */
package dev.prilaria.tv.ui

object FastScroll {
    /** Event time of the last navigation key press, or null. */
    @JvmField var lastDown: Long? = null

    var enabled = false
        private set

    @JvmStatic fun setActive(active: Boolean) {
        if (active == enabled) return
        enabled = active
        for (listener in ListenerRegistry.instance.listeners.toList()) listener(active)
    }
}
