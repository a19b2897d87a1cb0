/*
 * Whether D-pad keys are repeating fast (MainActivity tracks the key timing). While they are, the
 * focus ring snaps instead of sliding, and the listeners in ListenerRegistry (the glow) hold their
 * tint until scrolling ends.
 */
package dev.prilaria.tv.ui

typealias Effects = FastScroll

object FastScroll {
    /** The same state under the names the glow recolouring reads: effects are off while keys repeat fast. */
    @JvmStatic val current: FastScroll get() = this
    val disabled: Boolean get() = enabled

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
