/*
 * What a row sheet hands the channel menu's LoadCallback (kind 0) when the menu is to be drawn
 * again as it is.
 */
package dev.prilaria.tv.browse

class SheetEvent
