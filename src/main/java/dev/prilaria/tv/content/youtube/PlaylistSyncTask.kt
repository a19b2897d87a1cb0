/*
 * One playlist request of the playlist menu (its access lookup, a save or a removal), run on the
 * shared loader for the account key it was built with: under the sign-in service's lock, with the
 * account checked before and after checkAuth, [action] gets the playlist id and its value is the
 * task's result.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind

class PlaylistSyncTask(
    val accountKey: String?,
    /** True for the access lookup, false for a save or removal. */
    val read: Boolean,
    val playlistId: String,
    /** The playlists holder the action reads through. */
    val owner: Any?,
    val action: (String) -> Any?,
) : (Any?) -> Any? {
    override fun invoke(scope: Any?): Any? {
        val token = scope as CancellationToken
        val service = YouTubeSignInService.instance()
        synchronized(service) {
            token.throwIfCancelled()
            if (accountKey == null || AccountKeys.keyFor(service.selectedAccount) != accountKey) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            service.checkAuth()
            if (AccountKeys.keyFor(service.selectedAccount) != accountKey) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            token.throwIfCancelled()
            return action(playlistId)
        }
    }
}
