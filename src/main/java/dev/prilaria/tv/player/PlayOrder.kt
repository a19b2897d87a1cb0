/*
 * The order a playlist plays in, chosen on the playlist page; anything but IN_ORDER needs every
 * page loaded before PlaylistOrderer builds the queue's sort.
 */
package dev.prilaria.tv.player

enum class PlayOrder {
    IN_ORDER,
    SHUFFLED,
    REVERSED,
}
