/*
 * Handles OkHttp results for lounge requests: the body is read and parsed on the callback's
 * thread, capped at 256 KiB, and the outcome is posted to the connection's handler as a
 * TaskRunnable carrying the session, call, result and both callbacks. A failed call, an oversize
 * body or an IOException while reading or parsing posts a null result instead.
 */
package dev.prilaria.tv.content

import dev.prilaria.tv.content.youtube.LoungeConnection
import dev.prilaria.tv.content.youtube.TaskRunnable
import dev.prilaria.tv.content.youtube.YouTubeResponseParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okio.BufferedSource
import java.io.IOException

class LoungeCallback(
    private val parse: (BufferedSource) -> Any?,
    private val connection: LoungeConnection,
    private val session: Any?,
    private val onDone: () -> Unit,
    private val onResult: (Any?) -> Unit,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        connection.handler.post(TaskRunnable(session, call, null, onDone, onResult, 1))
    }

    override fun onResponse(call: Call, response: Response) {
        val result =
            try {
                // use closes the response whether parse returns or throws.
                response.use {
                    val source = YouTubeResponseParser.bodySource(it)
                    // Being able to buffer more than 256 KiB means the body is over the limit.
                    if (source.request(262145L)) {
                        throw IOException("Lounge response too large")
                    }
                    parse(source)
                }
            } catch (e: IOException) {
                null
            }
        connection.handler.post(TaskRunnable(session, call, result, onDone, onResult, 1))
    }
}
