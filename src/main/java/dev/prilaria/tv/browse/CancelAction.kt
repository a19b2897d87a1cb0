/*
 * Cancels the player's stream load. Kind 15 (source, task): the failure posted on the stream
 * source's handler (no lookup owner yet) is taken back. Kind 11 (waiter, request): the waiter
 * stops receiving and leaves the request, and a request nobody waits for any more that was no
 * prefetch and has no result is closed.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.CacheEntry2
import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.PairedSource
import dev.prilaria.tv.content.youtube.YouTubeStreamSource

class CancelAction(private val kind: Int, private val first: Any?, private val second: Any?) : CancelableJob {
    override fun cancel() {
        when (kind) {
            15 -> (first as YouTubeStreamSource).mainHandler.removeCallbacks(second as Runnable)
            11 -> {
                val waiter = first as PairedSource
                val request = second as CacheEntry2
                waiter.enabled = false
                request.waiters.remove(waiter)
                if (request.waiters.isEmpty() && request.result == null && !request.prefetch) {
                    request.close()
                }
            }
        }
    }
}
