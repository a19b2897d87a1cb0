/*
 * Wraps a Proxy Player in PlaybackCommands and checks how session controls turn into PlayerCommand
 * values passed to the sink. The wrapped player reports a fixed 3 s position, a settable duration
 * and only PLAY_PAUSE. The session adds skip commands on top of that and picks Seek(0) when a skip
 * to the end can't be done.
 */
package dev.prilaria.tv.player

import androidx.media3.common.Player
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PlaybackCommandsTest {
    private var duration = 60_000L
    /**
     * Only these four methods are answered; any other call throws UnsupportedOperationException,
     * so the session must not need other player methods in these paths.
     */
    private val wrapped = Proxy.newProxyInstance(Player::class.java.classLoader, arrayOf(Player::class.java)) { _, method, args ->
        when (method.name) {
            "getCurrentPosition" -> 3_000L
            "getDuration" -> duration
            "getAvailableCommands" -> Player.Commands.Builder().add(Player.COMMAND_PLAY_PAUSE).build()
            "isCommandAvailable" -> args[0] == Player.COMMAND_PLAY_PAUSE
            else -> throw UnsupportedOperationException(method.name)
        }
    } as Player
    /**
     * Every command the session sends is collected here, in order, for the asserts.
     */
    private val sent = ArrayList<PlayerCommand>()
    private var startAtEnd = true
    /**
     * The 10_000 lambda gives the seek step, and the startAtEnd lambda is read on each skip, so
     * changing the field changes later calls.
     */
    private val session = PlaybackCommands(wrapped, { 10_000 }, { startAtEnd }, sent::add)

    @Test
    fun sessionControlsBecomePlayerCommands() {
        session.playWhenReady = true
        session.playWhenReady = false
        session.seekForward()
        session.seekBack()
        session.seekTo(2, 500)
        session.seekToPreviousMediaItem()
        session.seekToNext()
        session.release()
        // Forward from 3_000 by 10_000 gives 13_000, and back is held at 0. seekTo drops the item
        // index and uses only 500. Previous becomes Restart, next seeks to the 60_000 duration,
        // and release sends Stop.
        assertEquals(listOf(PlaybackCommand.Play, PlaybackCommand.Pause, PlaybackCommand.Seek(13_000), PlaybackCommand.Seek(0),
            PlaybackCommand.Seek(500), PlaybackCommand.Restart, PlaybackCommand.Seek(60_000), PlaybackCommand.Stop), sent)
    }

    @Test
    fun skipToNextFallsBackToTheStartAndSkipCommandsAreAlwaysOffered() {
        // A duration of -1 gives Seek(0) even with startAtEnd set; with startAtEnd off and a known
        // duration, next also gives Seek(0).
        duration = -1
        session.seekToNext()
        startAtEnd = false
        duration = 60_000
        session.seekToNext()
        assertEquals(listOf(PlaybackCommand.Seek(0), PlaybackCommand.Seek(0)), sent)
        val skips = listOf(Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
            Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
        // The skip commands are offered even though the wrapped player lists only PLAY_PAUSE.
        assertEquals(true, skips.all { session.isCommandAvailable(it) && session.availableCommands.contains(it) })
        assertEquals(true, session.isCommandAvailable(Player.COMMAND_PLAY_PAUSE) && session.availableCommands.contains(Player.COMMAND_PLAY_PAUSE))
        // Commands that neither the wrapped player nor the session adds, such as STOP, stay
        // unavailable.
        assertEquals(false, session.isCommandAvailable(Player.COMMAND_STOP))
    }
}
