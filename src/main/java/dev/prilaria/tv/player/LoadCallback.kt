/*
 * The answer to PlaybackController.openVideo's stream request. kind 1 gets the resolved stream
 * and starts it at the resume point, the saved progress or 0; kind 2 gets a failed result and
 * shows the failure. A result of either kind is read as what it holds.
 */
package dev.prilaria.tv.player

import dev.prilaria.tv.content.ContentException
import dev.prilaria.tv.content.ErrorKind
import dev.prilaria.tv.content.ResumePoint
import dev.prilaria.tv.content.Stream
import java.io.IOException

class LoadCallback(private val controller: PlaybackController, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val c = controller
        c.pendingLoad = null
        val failure = (value as? Result<*>)?.exceptionOrNull() ?: value as? Throwable
        if (failure != null || kind == 2 && value !is Result<*>) {
            val kindOf = when (failure) {
                is ContentException -> failure.errorType
                is IOException -> ErrorKind.NETWORK
                else -> ErrorKind.UNAVAILABLE
            }
            c.showFailure(kindOf)
            return Unit
        }
        val stream = (if (value is Result<*>) value.getOrNull() else value) as? Stream ?: return Unit
        val queue = c.currentQueue ?: return Unit
        queue.sync()
        val video = queue.current
        val resume = c.resumePoint
        val positionMs = when {
            resume != null && resume.first == video.id -> resume.second
            c.startFromBeginning || stream.isLive -> 0L
            else -> ResumePoint.startSeconds(c.progress.positions[video.id]?.toInt() ?: 0, video.durationSeconds) * 1000L
        }
        c.startStream(video, stream, positionMs)
        return Unit
    }
}
