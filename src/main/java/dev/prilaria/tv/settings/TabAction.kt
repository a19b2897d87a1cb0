package dev.prilaria.tv.settings

/** A change to one home tab: shown or hidden, moved earlier, moved later. */
enum class TabAction { SHOW, EARLIER, LATER }
