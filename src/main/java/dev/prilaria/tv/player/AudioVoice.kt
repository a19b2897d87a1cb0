package dev.prilaria.tv.player

/** An audio voice: its spoken language and its kind. */
data class AudioVoice(@JvmField val language: String?, @JvmField val kind: Selection)

/** The name TrackSelector uses for this class. */
typealias AudioCandidate = AudioVoice
