/*
 * One optional row of the player's more menu: its label, its icon and what a click runs.
 */
package dev.prilaria.tv.player

class MenuItem(val labelRes: Int, val iconRes: Int, val action: () -> Any?)
