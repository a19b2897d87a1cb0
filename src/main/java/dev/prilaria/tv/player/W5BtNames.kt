/* Names that the account actions call on PlayerSettingsMenu, joined to its existing members. */
package dev.prilaria.tv.player

// Redraws the open page as PlaybackController does; on the root page the focus goes back to item.
fun PlayerSettingsMenu.refresh(item: PlayerMenuItem) {
    val open = page
    if (open == null) showMainMenu(item) else showPage(open, false)
}
