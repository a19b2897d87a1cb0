/*
 * The more menu's playlist rows: while the menu is on top it closes, then kind 0 adds the video to Watch later for
 * the signed-in account (after sign-in when nobody is), and kind 1 opens the save-to-playlist
 * dialog, whose New playlist minimises the player (the menus' provider) before its page opens.
 */
package dev.prilaria.tv.player

import android.view.View
import dev.prilaria.tv.content.Video

class PlaylistMenuAction(
    private val dismiss: () -> Any?,
    private val menus: MenuBuilder,
    private val video: Video,
    private val opener: View,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // Only a row of the menu on top acts, and the menu closes first.
        if (dismiss() != true) return
        menus.overlays.dismiss()
        val actions = menus.actions
        // Nobody signed in: the player minimises, as for the rating row, so the sign-in page shows.
        if (menus.repository.accounts.current() == null) menus.provider.dismiss()
        if (kind == 1) {
            actions.showSaveDialog(video, opener, menus.provider::get)
            return
        }
        // As the card menu's Save to Watch later: adds the video, after sign-in when nobody is signed in.
        actions.showVideoMenu(video, opener)
    }
}
