/*
 * The kind of an audio voice: the original track, a dub, an automatic dub, audio description, or
 * unknown. AudioVoice holds one with its language.
 */
package dev.prilaria.tv.player

enum class Selection { ORIGINAL, DUBBED, AUTO_DUBBED, DESCRIPTIVE, UNKNOWN }
