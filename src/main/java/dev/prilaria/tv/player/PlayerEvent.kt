package dev.prilaria.tv.player

/** One entry of TaggedHolder's eight-event window: a key, its value and when it happened. */
data class PlayerEvent(val key: String?, val value: String?, val timestampMs: Long?)
