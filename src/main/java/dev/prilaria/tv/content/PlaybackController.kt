/*
 * Owns at most one lounge session at a time and the playback state it reports to remote screens.
 * setConnected(true) creates a DolbyCodec tagged with the current user and two
 * ControllerCallbacks, then builds and starts a LoungeSession; setConnected(false) tears all of
 * this down. Events arrive through those callbacks, which edit currentLoad or the player and then
 * call updatePlayback to publish either the pending load's position or the player's snapshot.
 * isCurrent guards every entry point and disconnects as soon as userProvider reports a different
 * value.
 */
package dev.prilaria.tv.content

import dev.prilaria.tv.DispatchLambda
import dev.prilaria.tv.browse.ScopedCallback
import dev.prilaria.tv.content.youtube.LoungeConnection
import dev.prilaria.tv.content.youtube.LoungeConstants
import dev.prilaria.tv.content.youtube.LoungeSession
import dev.prilaria.tv.content.youtube.Publication
import dev.prilaria.tv.player.PlaybackSnapshot
import dev.prilaria.tv.player.PlayerCommand

class PlaybackController(
    val sourceFactory: LoungeConstants,
    val userProvider: () -> Any?,
    val fetchFunction: (Any?, Any?) -> Any?,
    val sessionFactory: (Any?, Any?, Any?) -> Any?,
    val playerSink: (PlayerCommand) -> Unit,
    val playerProvider: () -> Any?,
    val controlSink: (Throwable) -> Unit,
) {
    /**
     * setConnected compares against whether this is null to decide if anything changes.
     */
    var youtubeSession: LoungeSession? = null
    /**
     * isCurrent accepts a connection only while this is true, so while it is false every event is
     * ignored and no new session is started.
     */
    var active = false
    var connection: DolbyCodec? = null
    var stateListener: ScopedCallback? = null
    var currentLoad: PendingLoad? = null
    // Its setter keeps a JVM name apart from setState, which notifies the listener.
    @set:JvmName("assignState")
    var state = PhoneCastStatus()

    /**
     * Returns whether a load was pending. The field is cleared before cancel(), so code reached
     * from cancel() already sees no current load.
     */
    fun cancelLoad(): Boolean {
        val a = currentLoad ?: return false
        currentLoad = null
        a.cancelable?.cancel()
        return true
    }

    fun isCurrent(b: DolbyCodec): Boolean {
        // For example, after the user changes, the stored connection's separator no longer equals
        // userProvider(), so the session is torn down and the call returns false.
        if (active && connection === b) {
            if (b.separator == userProvider()) return true
            setConnected(false)
        }
        return false
    }

    fun updatePlayback(immediate: Boolean) {
        val b = connection ?: return
        if (state.phase != ConnectionState.CONNECTED) return
        if (!isCurrent(b)) return
        val a = currentLoad
        // A pending load takes precedence over the player, so remotes see the requested video and
        // position while it is still being fetched.
        val playback = if (a != null) PlaybackSnapshot(a.key, positionMs = a.timestampMillis) else playerProvider() as PlaybackSnapshot
        val session = youtubeSession ?: return
        val loungeConnection = session.connection as LoungeConnection? ?: return
        val screen = loungeConnection.screen
        // Nothing is sent when no screen is known or the screen lists no devices.
        if (screen != null && screen.remoteIds.isNotEmpty()) {
            // A forced update stays forced until it has been published
            var force = true
            if (!immediate) {
                val publication = loungeConnection.pendingState
                if (publication == null || !publication.force) force = false
            }
            loungeConnection.pendingState = Publication(playback, force)
            loungeConnection.sendPendingState(screen)
        }
    }

    fun setConnected(enabled: Boolean) {
        val b = youtubeSession
        // A call that would not change the connected state has no effect.
        if (enabled == (b != null)) return
        if (!enabled) {
            // The connection is cleared before stop(), so callbacks raised while stopping fail
            // isCurrent and are dropped.
            connection = null
            b?.close()
            youtubeSession = null
            cancelLoad()
            setState(PhoneCastStatus())
        } else {
            val c = DolbyCodec(userProvider() as String?, 0)
            // This is stored before the callbacks exist so that isCurrent(c) accepts their events.
            this.connection = c
            val recipient = ControllerCallback(this, c, 0)
            val recipient2 = ControllerCallback(this, c, 1)
            this.youtubeSession = LoungeSession(this.sourceFactory, recipient, recipient2)
            setState(PhoneCastStatus(ConnectionState.CONNECTING))
            // start() runs only if isCurrent still accepts c, which requires active to be true and
            // the user to be unchanged.
            if (isCurrent(c)) youtubeSession?.show()
        }
    }

    fun setState(state: PhoneCastStatus) {
        // Leaving CONNECTED always drops a pending load, even when the new state equals the old
        // one; only a changed state reaches stateListener.
        if (state.phase != ConnectionState.CONNECTED) cancelLoad()
        if (state == this.state) return
        this.state = state
        stateListener?.invoke(state)
    }

    // The names the activity drives the remote link by: started while the activity is, the
    // session it pauses and resumes, and the pending load it drops when the TV plays something else.
    var started: Boolean
        get() = active
        set(value) { active = value }
    val session: LoungeSession? get() = youtubeSession
    val pendingScreen: DolbyCodec? get() = connection
    val current: PlaybackSnapshot? get() = currentLoad?.let { PlaybackSnapshot(it.key, positionMs = it.timestampMillis) }
    fun matches(c: DolbyCodec): Boolean = isCurrent(c)
    fun checkLinked(): Boolean = connection?.let { isCurrent(it) } == true
    fun unlink(immediate: Boolean) { if (cancelLoad()) updatePlayback(immediate) }
    fun detach() { cancelAndRefresh(this) }
    fun setStatus(status: PhoneCastStatus) = setState(status)
    fun playbackChanged() = updatePlayback(false)
    fun playWhenReadyRequested(playWhenReady: Boolean) = updatePlayback(true)
    fun shutdown(enabled: Boolean) = setConnected(enabled)

    /** The connection DispatchLambda 20 checks before it restarts pairing. */
    val currentConnection: DolbyCodec? get() = connection

    fun isYoutube(c: DolbyCodec): Boolean = isCurrent(c)

    /** The phone-cast settings' "new code" row: restarts pairing through DispatchLambda 20. */
    fun startPairing() {
        DispatchLambda(20, this).invoke(null)
    }

    companion object {
        @JvmStatic
        fun cancelAndRefresh(controller: PlaybackController): Boolean {
            val cancelled = controller.cancelLoad()
            if (cancelled) controller.updatePlayback(false)
            return cancelled
        }
    }
}
