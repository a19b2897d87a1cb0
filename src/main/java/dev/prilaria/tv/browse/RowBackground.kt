/*
 * A section row's holder as BrowseClickListener2's play-section click (kind 1) reads it: the card
 * menus through which the row starts playback.
 */
package dev.prilaria.tv.browse

class RowBackground(val actions: VideoActionMenus)
