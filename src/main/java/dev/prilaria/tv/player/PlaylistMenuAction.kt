/*
 * The more menu's playlist rows: the menu closes, then kind 0 adds the video to Watch later for
 * the signed-in account (after sign-in when nobody is), and kind 1 opens the save-to-playlist
 * dialog.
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
        dismiss()
        val actions = menus.actions
        if (kind == 1) {
            actions.showSaveDialog(video, opener, null)
            return
        }
        val account = menus.repository.accounts.current()
        if (account == null) {
            actions.afterSignIn { invoke() }
        } else {
            actions.addToWatchLater(account.id, video.id, opener, null, null)
        }
    }
}
