package dev.prilaria.tv.settings

/**
 * A content language and region; either may be null.
 */
data class ContentLocale(val language: String?, val region: String?)
