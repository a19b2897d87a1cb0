package media

import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import dev.prilaria.tv.player.PlaybackCommand

/**
 * The player's media session and the transport callbacks its system requests (previous, next,
 * other commands) reach; [release] ends the session.
 */
class SessionHandle {
    var onPrevious: () -> Unit = {}
    var onNext: () -> Unit = {}
    var onCommand: (PlaybackCommand) -> Unit = {}
    var session: MediaSession? = null

    /** The session, as the player's release reads it. */
    val third: MediaSession? get() = session

    val player: Player? get() = session?.player

    fun release() {
        session?.release()
        session = null
    }
}
