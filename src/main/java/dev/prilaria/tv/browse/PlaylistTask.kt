/*
 * Runs one of several playlist-menu steps on a PlaylistMenu as a deferred function, with the step
 * chosen by mode. Most branches change flags on the model and then call showMenu to redraw. Modes
 * 2 and 6 pass a further PlaylistTask, 4 or 3, as the follow-up to tryOpenPreview. Only mode 5
 * returns a meaningful value, a Boolean; every other mode returns Unit.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.R
import dev.prilaria.tv.content.PlaylistAccess

/** Deferred playlist menu actions on [model], chosen by [mode]. */
internal class PlaylistTask(val model: PlaylistMenu, val mode: Int) : () -> Any {

    override fun invoke(): Any {
        when (mode) {
            0 -> {
                val account = model.repository.accountStore.current()?.id
                // This runs only when the current account id differs from the stored playlistId,
                // so repeated calls with the same account do nothing; signing out stores null.
                if (model.playlistId != account) {
                    model.playlistId = account
                    // Pending work is cancelled before the fields are reset, so the reload starts
                    // from cleared flags and no old request or subscription.
                    model.pendingRequest?.cancel()
                    model.pendingRequest = null
                    model.subscription?.cancel()
                    model.subscription = null
                    model.kind = null
                    model.loading = false
                    model.selected = false
                    model.canDelete = false
                    model.loadPlaylist()
                    model.showMenu(null)
                }
            }
            1 -> {
                model.canDelete = true
                model.showMenu(null)
            }
            2 -> {
                model.tryOpenPreview(VideoFeedHandler(model, 1), model.opener, PlaylistTask(model, 4))
            }
            3 -> {
                model.sheet?.hide()
                model.controller.requestClose()
                model.secondaryScreen.dismiss()
            }
            4 -> {
                model.kind = PlaylistAccess.SAVED
                model.controller.requestClose()
                model.showMenu(null)
            }
            5 -> {
                var handled = false
                // Returns true only when it acts. With canDelete set and nothing selected, it
                // clears canDelete and shows the delete message; a second call then returns false.
                if (model.canDelete && !model.selected) {
                    model.canDelete = false
                    model.showMenu(R.string.playlist_delete)
                    handled = true
                }
                return handled
            }
            6 -> {
                model.tryOpenPreview(VideoFeedHandler(model, 0), model.opener, PlaylistTask(model, 3))
            }
            else -> {
                model.loadPlaylist()
                model.showMenu(null)
            }
        }
        return Unit
    }
}
