/*
 * Queues a Watch Next store task when playback progress is reported. Only valid video ids are
 * handled, with a duration over three minutes that also fits in an Int millisecond count. The work
 * is keyed by account, carries an optional resume position and runs on WatchNextStore's executor.
 */
package dev.prilaria.tv

import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.isVideoId
import dev.prilaria.tv.launcher.PotokenTask
import dev.prilaria.tv.launcher.WatchNextStore
import shared.accountKey
import kotlin.jvm.internal.FunctionReferenceImpl

class PotokenRefreshScheduler(arity: Int, owner: Class<*>, receiver: Any?, name: String, signature: String) : FunctionReferenceImpl(arity, receiver, owner, name, signature, 0), Function4<Video, Long, Long, String?, Any?> {
    override fun invoke(video: Video, position: Long, duration: Long, accountId: String?) {
        val store = this.receiver as WatchNextStore
        // Durations outside 180 001..2 147 483 647 ms are ignored.
        if (video.id.isVideoId() && 180001L <= duration && duration < 2147483648L) {
            val executor = WatchNextStore.executor
            val key = accountKey(accountId)
            // Resume point only when at least 30 s in and more than 10 s before the end
            val resumePosition: Int? = if (180001L <= duration && duration < 2147483648L && position >= 30000L) {
                val second = 1000L
                // Example: at 60 000 ms of 200 000, 60 < 190 gives a resume point of 60 000. At
                // 195 000, the result is null. toInt cannot overflow, because position stays below
                // duration.
                if (position / second < duration / second - 10) position.toInt() else null
            } else {
                null
            }
            executor.execute(PotokenTask(store, video, key, resumePosition, position, duration))
        }
    }
}
