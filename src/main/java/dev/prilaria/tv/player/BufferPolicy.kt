/*
 * Forwards every load-control call to a wrapped load control built from a BufferPlan. The one
 * exception is the should-continue-loading check, which can refuse early while limitBitrate is
 * set. The init block runs the plan's windows through the load control's argument checks and uses
 * the same windows for playback and preloading. It also picks a target buffer size from the heap
 * before building the wrapped instance. Build the policy before handing it to a player, since
 * loadControl exists only after init.
 */
package dev.prilaria.tv.player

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
) : v0.h0_2 {
    val loadControl: v0.h_2

    init {
        val heapBytes = Runtime.getRuntime().maxMemory()

        val targetBufferBytesByPlayer = HashMap<String, Int>()
        // This byte size is also the threshold used further down when deciding whether to keep the
        // default target.
        targetBufferBytesByPlayer[w0.l_2.d.a] = 144179200

        // minBufferMs is also passed where the checks name maxBufferMs, so both take the ahead
        // window.
        val minBufferMs = plan.aheadMs
        val bufferForPlaybackMs = plan.startMs
        val bufferForPlaybackAfterRebufferMs = plan.rebufferMs
        v0.h_2.k(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0")
        v0.h_2.k(bufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0")
        v0.h_2.k(minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs")
        v0.h_2.k(minBufferMs, bufferForPlaybackAfterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs")
        v0.h_2.k(minBufferMs, minBufferMs, "maxBufferMs", "minBufferMs")

        // The same windows apply while preloading.
        val preloadMinBufferMs = plan.aheadMs
        val preloadBufferForPlaybackMs = plan.startMs
        val preloadBufferForPlaybackAfterRebufferMs = plan.rebufferMs
        v0.h_2.k(preloadBufferForPlaybackMs, 0, "bufferForPlaybackMs", "0")
        v0.h_2.k(preloadBufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0")
        v0.h_2.k(preloadMinBufferMs, preloadBufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs")
        v0.h_2.k(preloadMinBufferMs, preloadBufferForPlaybackAfterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs")
        v0.h_2.k(preloadMinBufferMs, preloadMinBufferMs, "maxBufferMs", "minBufferMs")

        val backBufferMs = plan.backMs
        v0.h_2.k(backBufferMs, 0, "backBufferDurationMs", "0")

        // Whole seconds kept ahead and behind, for example 30000 ms ahead plus 20000 ms back gives
        // 50.
        val bufferedSeconds = (plan.aheadMs + plan.backMs) / 1000
        // Two fifths of the heap, kept within Int range. A 256 MiB heap gives 107374182, below
        // 144179200, so the heap share is used even for a short plan. A 512 MiB heap gives
        // 214748364, so a plan of 50 seconds or less takes -1.
        val heapTargetBytes = (heapBytes * 0.4).toLong().coerceIn(1L, 2147483647L).toInt()
        // -1 leaves the target size to the load control's own default.
        val targetBufferBytes = if (bufferedSeconds <= 50 && heapTargetBytes >= 144179200) -1 else heapTargetBytes

        loadControl = v0.h_2(
            m1.g_2(),
            minBufferMs,
            preloadMinBufferMs,
            minBufferMs,
            preloadMinBufferMs,
            bufferForPlaybackMs,
            preloadBufferForPlaybackMs,
            bufferForPlaybackAfterRebufferMs,
            preloadBufferForPlaybackAfterRebufferMs,
            targetBufferBytes,
            false,
            backBufferMs,
            true,
            targetBufferBytesByPlayer,
        )
    }

    override fun a(playerId: w0.l_2): Long = loadControl.n

    override fun b(playerId: w0.l_2, timeline: o0.k1_2, period: h1.d0, position: Long): Boolean {
        return loadControl.b(playerId, timeline, period, position)
    }

    override fun c(id: w0.l_2) = loadControl.c(id)

    override fun d(playerId: w0.l_2) = loadControl.n(playerId)

    override fun e(id: w0.l_2): v0.f_2 = v0.f_2(loadControl, id)

    override fun f(parameters: v0.g0_2): Boolean {
        if (limitBitrate) {
            val bufferedUs = parameters.d.toFloat()
            val speed = parameters.e
            // The cap grows with playback speed, but speeds below 1 count as 1. At 1.5x the cap is
            // 9,000,000 and at 0.5x it stays 6,000,000.
            if (bufferedUs >= LIMITED_BUFFER_US * (if (speed < 1f) 1f else speed)) return false
        }

        // Without the cap, or below it, the wrapped load control decides.
        return loadControl.f(parameters)
    }

    override fun g(parameters: v0.g0_2): Boolean {
        return loadControl.g(parameters)
    }

    override fun h(id: w0.l_2) = loadControl.h(id)

    override fun i(parameters: v0.g0_2, groups: h1.r1_2, selections: Array<l1.r_2>) {
        loadControl.i(parameters, groups, selections)
    }

    override fun j(playerId: w0.l_2): Boolean = loadControl.o

    private companion object {
        private const val LIMITED_BUFFER_US = 6_000_000L
    }
}
