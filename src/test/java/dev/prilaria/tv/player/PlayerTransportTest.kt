package dev.prilaria.tv.player

import androidx.media3.common.Player
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SinglePeriodTimeline
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTransportTest {

    @Test
    fun sessionCommandsReachTheControllerAsCommandObjects() {
        val exo = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
        val sent = ArrayList<PlayerCommand>()
        val session = SessionPlayer(exo, { 10_000L }, { false }) { sent.add(it) }
        session.play()
        session.playWhenReady = false
        session.seekForward()
        session.seekBack()
        session.seekToNext()
        session.stop()
        assertEquals(
            listOf(PlayCommand, PauseCommand, SeekCommand(10_000L), SeekCommand(0L), SeekCommand(0L), StopCommand),
            sent,
        )
        // Next and previous stay available to the session even with a single item.
        assertTrue(session.isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT))
        assertTrue(session.availableCommands.contains(Player.COMMAND_SEEK_TO_PREVIOUS))
        exo.release()
    }

    @Test
    fun limitedBufferStopsLoadingAtSixSecondsScaledBySpeed() {
        val policy = BufferPolicy(BufferPlan(50_000, 0, 1_000, 2_000), true)
        val id = PlayerId("test")
        policy.onPrepared(id)
        val timeline = SinglePeriodTimeline(60_000_000L, true, false, false, null, MediaItem.fromUri("https://example.invalid/v"))
        val period = MediaSource.MediaPeriodId(timeline.getUidOfPeriod(0))
        fun loads(bufferedUs: Long, speed: Float) = policy.shouldContinueLoading(
            LoadControl.Parameters(
                id, timeline, period, 0L, bufferedUs, speed, true, false, 0L, 0L,
            ),
        )
        assertFalse(loads(6_000_000L, 1f))
        assertTrue(loads(4_000_000L, 0.5f))
        assertTrue(loads(8_000_000L, 1.5f))
        policy.limitBitrate = false
        assertTrue(loads(6_000_000L, 1f))
    }
}
