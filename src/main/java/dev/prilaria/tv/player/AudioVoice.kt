package dev.prilaria.tv.player

/** An audio voice: its spoken language and its kind. */
data class AudioVoice(val language: String?, val kind: Selection)
