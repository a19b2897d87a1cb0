/*
 * What the player hands back to the stream source: the startup-time measurement, the watch-time
 * report it sends off the main thread, and the log callbacks of that report.
 */
package dev.prilaria.tv.content.youtube

import android.util.Log
import com.dortevo.youtubeapi.service.data.YouTubeMediaItemFormatInfo

/** Time from opening a video to its first ready state; [startedAt] is -1 while nothing is measured. */
class StartupTimer {
    @JvmField var startedAt: Long = -1L
    /** The last measurement taken. */
    @JvmField var last: Any? = null

    fun isMeasuring(): Boolean = startedAt >= 0L
}

/** Reports [seconds] watched of the stream behind [info] for [accountId]'s session. */
class WatchTimeReport(
    val info: YouTubeMediaItemFormatInfo,
    val playback: YouTubeStreamSource,
    val seconds: Int,
    val accountId: String?,
    val sessionStart: Long,
) : io.reactivex.functions.Action {
    override fun run() = playback.updateWatchTime2(info, seconds, accountId, sessionStart)
}

/** The watch-time report's callbacks: kind 22 logs a failure, any other kind its completion. */
class LogHandler(val kind: Int) : (Any?) -> Any?, () -> Any? {
    override fun invoke(error: Any?): Any? {
        if (kind == 22) Log.w("PrilaRiaSource", "Watch time report failed: ${(error as Throwable).javaClass.simpleName}")
        return Unit
    }

    override fun invoke(): Any? = Unit
}

/** The response helpers under the name the feed actions build thumbnail URLs by. */
typealias YoutubeUrls = YouTubeResponseParser
