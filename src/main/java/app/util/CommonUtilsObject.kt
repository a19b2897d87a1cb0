/*
 * reportFailure of CommonUtils.kt, under the object name its callers use (CommonUtils.reportFailure).
 */
package app.util

import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.player.PlayerHost

object CommonUtils {
    fun reportFailure(
        host: PlayerHost,
        error: ErrorKind,
    ) {
        // The failure is shown by the host's playback controller, with its other arguments left at
        // their defaults.
        host.host.loadControl.controller.showFailure(error)
    }
}
