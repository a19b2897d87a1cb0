/*
 * Forwards every load-control call to a wrapped load control built from a BufferPlan. The one
 * exception is the should-continue-loading check, which can refuse early while limitBitrate is
 * set. The init block runs the plan's windows through the load control's argument checks and uses
 * the same windows for playback and preloading. It also picks a target buffer size from the heap
 * before building the wrapped instance. Build the policy before handing it to a player, since
 * loadControl exists only after init.
 */
package dev.prilaria.tv.player

import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.DefaultAllocator

/**
 * Load control built from a [BufferPlan], with an optional cap on how far ahead loading may run.
 */
class BufferPolicy(
    plan: BufferPlan,
    /**
     * While set, loading stops once about six seconds of media (scaled by playback speed) are buffered.
     * Read on every check, so it can be switched while the player holds this policy.
     */
    @Volatile var limitBitrate: Boolean,
) : LoadControl {
    val loadControl: DefaultLoadControl

    init {
        val heapBytes = Runtime.getRuntime().maxMemory()

        val targetBufferBytesByPlayer = HashMap<String, Int>()
        // This byte size is also the threshold used further down when deciding whether to keep the
        // default target.
        targetBufferBytesByPlayer[PlayerId.PRELOAD.name] = 144179200

        // minBufferMs is also passed where the checks name maxBufferMs, so both take the ahead
        // window.
        val minBufferMs = plan.aheadMs
        val bufferForPlaybackMs = plan.startMs
        val bufferForPlaybackAfterRebufferMs = plan.rebufferMs
        assertAtLeast(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0")
        assertAtLeast(bufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0")
        assertAtLeast(minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs")
        assertAtLeast(minBufferMs, bufferForPlaybackAfterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs")
        assertAtLeast(minBufferMs, minBufferMs, "maxBufferMs", "minBufferMs")

        // The same windows apply while preloading.
        val preloadMinBufferMs = plan.aheadMs
        val preloadBufferForPlaybackMs = plan.startMs
        val preloadBufferForPlaybackAfterRebufferMs = plan.rebufferMs
        assertAtLeast(preloadBufferForPlaybackMs, 0, "bufferForPlaybackMs", "0")
        assertAtLeast(preloadBufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0")
        assertAtLeast(preloadMinBufferMs, preloadBufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs")
        assertAtLeast(preloadMinBufferMs, preloadBufferForPlaybackAfterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs")
        assertAtLeast(preloadMinBufferMs, preloadMinBufferMs, "maxBufferMs", "minBufferMs")

        val backBufferMs = plan.backMs
        assertAtLeast(backBufferMs, 0, "backBufferDurationMs", "0")

        // Whole seconds kept ahead and behind, for example 30000 ms ahead plus 20000 ms back gives
        // 50.
        val bufferedSeconds = (plan.aheadMs + plan.backMs) / 1000
        // Two fifths of the heap, kept within Int range. A 256 MiB heap gives 107374182, below
        // 144179200, so the heap share is used even for a short plan. A 512 MiB heap gives
        // 214748364, so a plan of 50 seconds or less takes -1.
        val heapTargetBytes = (heapBytes * 0.4).toLong().coerceIn(1L, 2147483647L).toInt()
        // -1 leaves the target size to the load control's own default.
        val targetBufferBytes = if (bufferedSeconds <= 50 && heapTargetBytes >= 144179200) -1 else heapTargetBytes

        // media3 1.9 keeps the 14-value constructor protected; its builder takes the same values
        // (the second window is the local-playback one).
        val builder = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
            .setBufferDurationsMsForStreaming(minBufferMs, minBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
            .setBufferDurationsMsForLocalPlayback(
                preloadMinBufferMs,
                preloadMinBufferMs,
                preloadBufferForPlaybackMs,
                preloadBufferForPlaybackAfterRebufferMs,
            )
            .setTargetBufferBytes(targetBufferBytes)
            .setPrioritizeTimeOverSizeThresholds(false)
            .setBackBuffer(backBufferMs, true)
        targetBufferBytesByPlayer.forEach { (name, bytes) -> builder.setPlayerTargetBufferBytes(name, bytes) }
        loadControl = builder.build()
    }

    override fun getBackBufferDurationUs(playerId: PlayerId): Long = loadControl.getBackBufferDurationUs(playerId)

    override fun shouldContinuePreloading(
        playerId: PlayerId,
        timeline: Timeline,
        period: MediaSource.MediaPeriodId,
        position: Long,
    ): Boolean {
        return loadControl.shouldContinuePreloading(playerId, timeline, period, position)
    }

    override fun onPrepared(playerId: PlayerId) = loadControl.onPrepared(playerId)

    override fun onReleased(playerId: PlayerId) = loadControl.onReleased(playerId)

    override fun getAllocator(playerId: PlayerId): Allocator = loadControl.getAllocator(playerId)

    override fun shouldContinueLoading(parameters: LoadControl.Parameters): Boolean {
        if (limitBitrate) {
            val bufferedUs = parameters.bufferedDurationUs.toFloat()
            val speed = parameters.playbackSpeed
            // The cap grows with playback speed, but speeds below 1 count as 1. At 1.5x the cap is
            // 9,000,000 and at 0.5x it stays 6,000,000.
            if (bufferedUs >= LIMITED_BUFFER_US * (if (speed < 1f) 1f else speed)) return false
        }

        // Without the cap, or below it, the wrapped load control decides.
        return loadControl.shouldContinueLoading(parameters)
    }

    override fun shouldStartPlayback(parameters: LoadControl.Parameters): Boolean {
        return loadControl.shouldStartPlayback(parameters)
    }

    override fun onStopped(playerId: PlayerId) = loadControl.onStopped(playerId)

    override fun onTracksSelected(
        parameters: LoadControl.Parameters,
        groups: TrackGroupArray,
        selections: Array<ExoTrackSelection>,
    ) {
        loadControl.onTracksSelected(parameters, groups, selections)
    }

    override fun retainBackBufferFromKeyframe(playerId: PlayerId): Boolean = loadControl.retainBackBufferFromKeyframe(playerId)

    private companion object {
        private const val LIMITED_BUFFER_US = 6_000_000L

        /** DefaultLoadControl's own argument check, which media3 keeps private. */
        private fun assertAtLeast(value: Int, min: Int, name: String, minName: String) =
            require(value >= min) { "$name cannot be less than $minName" }
    }
}
