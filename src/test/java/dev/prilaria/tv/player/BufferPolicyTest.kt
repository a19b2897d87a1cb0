/*
 * Drives BufferPolicy's LoadControl methods with a fixed 600 s single-period timeline and chosen
 * buffered durations and speeds. It checks the back-buffer window, the point where loading stops
 * with and without the bitrate limit, and the argument checks made when a policy is built.
 */
package dev.prilaria.tv.player

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SinglePeriodTimeline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BufferPolicyTest {
    /**
     * 600_000_000 µs is a 600 s seekable, non-dynamic period; only its uid is used, to build the
     * period id.
     */
    private val stream = SinglePeriodTimeline(600_000_000, true, false, false, null, MediaItem.fromUri("https://www.youtube.com/v"))

    /**
     * Buffered milliseconds are turned into the microseconds that Parameters expects;
     * playWhenReady is true, and the player is not rebuffering.
     */
    private fun loading(policy: BufferPolicy, bufferedMs: Long, speed: Float = 1f) = policy.shouldContinueLoading(
        LoadControl.Parameters(PlayerId.UNSET, stream, MediaSource.MediaPeriodId(stream.getUidOfPeriod(0)), 0, bufferedMs * 1000, speed, true, false, 0, 0)
    )

    @Test
    fun planSetsTheWindowsAndTheLimitStopsLoadingEarly() {
        // The order of the plan's fields follows the messages below: the second is the back
        // buffer, the third is buffer for playback, and the fourth is buffer after rebuffer.
        val policy = BufferPolicy(BufferPlan(30_000, 20_000, 2_500, 5_000), false)
        policy.onPrepared(PlayerId.UNSET)
        // 20_000 ms of back buffer comes back as 20_000_000 µs.
        assertEquals(20_000_000L, policy.getBackBufferDurationUs(PlayerId.UNSET))
        assertTrue(loading(policy, 20_000))
        // Above the 30_000 ms set by the plan, loading stops.
        assertFalse(loading(policy, 31_000))
        policy.limitBitrate = true
        // With the limit on, the asserts below fit a cap of about 6_000 ms scaled by speed: at
        // 1.5×, the cap is 1.5 × 6_000 = 9_000, so 8_900 loads and 9_000 stops.
        assertFalse(loading(policy, 6_000))
        assertFalse(loading(policy, 6_000, speed = 0.5f))
        assertTrue(loading(policy, 8_900, speed = 1.5f))
        assertFalse(loading(policy, 9_000, speed = 1.5f))
    }

    @Test
    fun inconsistentPlansAreRefused() {
        // Each plan breaks one rule and must throw IllegalArgumentException with exactly this
        // message.
        for ((plan, message) in listOf(
            BufferPlan(2_000, 0, 2_500, 0) to "minBufferMs cannot be less than bufferForPlaybackMs",
            BufferPlan(2_000, 0, 0, 3_000) to "minBufferMs cannot be less than bufferForPlaybackAfterRebufferMs",
            BufferPlan(2_000, -1, 0, 0) to "backBufferDurationMs cannot be less than 0",
            BufferPlan(2_000, 0, -1, 0) to "bufferForPlaybackMs cannot be less than 0",
        )) {
            try {
                BufferPolicy(plan, false)
                // fail throws AssertionError, which the catch below does not take, so a plan the
                // policy accepts fails the test.
                fail(plan.toString())
            } catch (e: IllegalArgumentException) {
                assertEquals(message, e.message)
            }
        }
    }
}
