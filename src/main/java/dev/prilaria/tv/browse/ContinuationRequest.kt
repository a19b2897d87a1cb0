/*
 * Adapts a VideoListPager's repository into a function that takes an optional continuation token
 * and a completion callback and returns the cancel handle of the fetch. The fetch runs inside the media pager
 * factory's enqueue, which passes the resulting page, or null, to done.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.youtube.enqueue
import dev.prilaria.tv.content.youtube.fetchContinuation

/**
 * Requests the next page of a video list, falling back to the seed
 * token when no continuation token is passed.
 */
class ContinuationRequest(
    private val owner: VideoListPager,
    private val seed: String,
    private val mode: Int,
) : (String?, (VideoListPage?) -> Unit) -> CancelableJob {
    override fun invoke(token: String?, done: (VideoListPage?) -> Unit): CancelableJob {
        return when (mode) {
            0 -> {
                val media = owner.repository.mediaRepository
                // seed is used only when token is null; an empty but non-null token is passed on
                // unchanged.
                val next = token ?: seed
                media.pagerFactory.enqueue(done) { media.fetchContinuation(next) }
            }
            else -> {
                val media = owner.repository.mediaRepository
                val next = token ?: seed
                media.pagerFactory.enqueue(done) { media.fetchContinuation(next) }
            }
        }
    }
}
