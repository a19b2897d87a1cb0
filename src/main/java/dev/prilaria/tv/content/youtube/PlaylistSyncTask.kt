/*
 * Runs one playlist read or edit for the account it was made for: inside the sign-in service's
 * monitor the selected account must be [accountId] before and after checkAuth (else
 * SIGN_IN_REQUIRED), then [action] runs on [playlistId] and its value is the task's result.
 * [read] tells a state read (true) from an edit; both take the same path.
 */
package dev.prilaria.tv.content.youtube

import com.dortevo.youtubeapi.service.YouTubeSignInService
import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind

class PlaylistSyncTask(
    val accountId: Any?,
    val read: Boolean,
    val playlistId: String,
    val owner: Any?,
    val action: Function1<*, *>,
) : () -> Any?, (Any?) -> Any? {
    /** Run by a loader that hands in its scope, which the task does not need. */
    override fun invoke(scope: Any?): Any? = invoke()

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        val service = YouTubeSignInService.instance()
        synchronized(service!!) {
            if (accountId == null || AccountKeys.keyFor(service.selectedAccount) != accountId) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            service.checkAuth()
            if (AccountKeys.keyFor(service.selectedAccount) != accountId) {
                throw ContentException(ErrorKind.SIGN_IN_REQUIRED)
            }
            return (action as (String) -> Any?)(playlistId)
        }
    }
}
