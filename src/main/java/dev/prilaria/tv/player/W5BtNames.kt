/* Names that the account actions call on PlayerSettingsMenu, joined to its existing members. */
package dev.prilaria.tv.player

// After a choice the option's page closes: the main list shows again, focused on item's row with its new value.
fun PlayerSettingsMenu.refresh(item: PlayerMenuItem) = showMainMenu(item)
