package dev.prilaria.tv.ui

/** Listeners told when fast scrolling starts (true) or ends (false); see [FastScroll]. */
class ListenerRegistry {
    @JvmField val listeners = ArrayList<(Any?) -> Any?>()

    companion object {
        @JvmField val instance = ListenerRegistry()
    }
}
