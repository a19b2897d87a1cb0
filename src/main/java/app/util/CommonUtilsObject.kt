/*
 * reportFailure of CommonUtils.kt, under the object name its callers use (CommonUtils.reportFailure).
 */
package app.util

import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.player.CommentState
import dev.prilaria.tv.player.PlayerHost

object CommonUtils {
    fun reportFailure(
        host: PlayerHost,
        error: ErrorKind,
    ) {
        // The failure is shown against the host's controller target, with null as the third argument
        // and the constant 2 as the fourth.
        CommentState.showFailure(host.host.controller.target, error, null, 2)
    }
}
