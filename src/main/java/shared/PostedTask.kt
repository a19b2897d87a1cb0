/*
 * A callback posted for later; kind 21 tells a stream request's error callback that no client is
 * there to resolve the stream.
 */
package shared

import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind

class PostedTask(private val kind: Int, private val callback: Any?, private val source: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            21 -> (callback as (Any?) -> Any?).invoke(Result.failure<Any?>(ContentException(ErrorKind.UNAVAILABLE, null, null, 6)))
        }
    }
}
