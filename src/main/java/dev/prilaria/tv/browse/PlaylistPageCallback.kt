/*
 * Ties a PlaylistMenu to its PlaylistPage; the menu reads the page (its playlist) through it.
 */
package dev.prilaria.tv.browse

class PlaylistPageCallback(val page: PlaylistPage, val kind: Int)
