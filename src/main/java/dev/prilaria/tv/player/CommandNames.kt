/*
 * PlayerCallbackAdapter's name for the transport command the media session hands the player.
 */
package dev.prilaria.tv.player

typealias MediaItem2 = PlayerCommand
