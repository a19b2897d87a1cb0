package dev.prilaria.tv.settings

/** The content language and region in effect. */
data class EffectiveContentLocale(val language: String, val region: String)
