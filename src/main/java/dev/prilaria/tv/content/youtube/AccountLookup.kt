/*
 * The watch-history service under the name the history menu's state request reads it by.
 */
package dev.prilaria.tv.content.youtube

typealias AccountLookup = YouTubeHistoryService
