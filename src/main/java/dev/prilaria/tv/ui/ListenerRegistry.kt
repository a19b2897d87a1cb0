package dev.prilaria.tv.ui

import dev.prilaria.tv.settings.SettingsFunction

/** Listeners told when fast scrolling starts (true) or ends (false); see [FastScroll]. */
class ListenerRegistry {
    @JvmField val listeners = ArrayList<SettingsFunction>()

    companion object {
        @JvmField val instance = ListenerRegistry()
    }
}
