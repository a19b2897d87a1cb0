/*
 * Casts its argument to a Runnable and posts it to the repository's handler, whatever the kind.
 */
package dev.prilaria.tv.content.youtube

class HandlerPoster(
    private val host: YouTubeContentRepository,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?) {
        val r = p1 as Runnable
        when (kind) {
            0 -> host.handler.post(r)
            else -> host.handler.post(r)
        }
    }
}
