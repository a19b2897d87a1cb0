/*
 * Maps one input value to a result by a fixed numeric kind, so one class can serve as many
 * separate one-argument callbacks. Each kind casts the value to the type it expects. It then calls
 * a static helper of YouTubeDataServiceInt or FormatInfoWrapper, reads a field, builds text, or
 * walks keyed p_2 objects. A value of the wrong type for the kind throws at the cast.
 */
package app.mapping

import com.dortevo.googleapi.youtubedata3.YouTubeDataServiceInt
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import com.dortevo.youtubeapi.service.internal.FormatInfoWrapper
import dev.prilaria.tv.content.Chapter
import dev.prilaria.tv.content.Comment
import dev.prilaria.tv.content.ItemsState
import dev.prilaria.tv.content.Playlist
import dev.prilaria.tv.content.Video
import dev.prilaria.tv.content.isVideoId
import dev.prilaria.tv.content.youtube.YouTubeResponseParser
import m7.t_2
import z3.p_2
import z3.r_2

/** Merged single-argument callbacks; [kind] selects the one that [invoke] runs. */
class ResultMapper(val kind: Int) : e7.l_2<Any?, Any?> {
    /**
     * Any kind above 28 falls to the last branch, which expects a p_2 that may hold a
     * feedbackToken.
     */
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> YouTubeDataServiceInt.f(value as List<*>)
        1 -> YouTubeDataServiceInt.d(value as String)
        2 -> YouTubeDataServiceInt.c(value as String)
        3 -> YouTubeDataServiceInt.a(value as List<*>)
        4 -> YouTubeDataServiceInt.b(value as String)
        5 -> YouTubeDataServiceInt.e(value as List<*>)
        6 -> FormatInfoWrapper.e(value as MediaItemFormatInfo)
        7 -> FormatInfoWrapper.a(value as MediaItemFormatInfo)
        8 -> FormatInfoWrapper.c(value as MediaItemFormatInfo)
        9 -> t_2.E((value as StackTraceElement).className, "dev.prilaria.")
        10 -> with(value as StackTraceElement) {
            m7.l_2.R(className, "dev.prilaria.tv.") + "." + methodName + ":" + lineNumber
        }
        11 -> (value as Comment).id
        12 -> (value as Comment).id
        13 -> {
            value as ItemsState
            r6.l_2.a
        }
        14 -> (value as Playlist).id
        15 -> (value as Chapter).title
        16 -> value as String
        17 -> {
            value as Runnable
            r6.l_2.a
        }
        // True only when the id passes isVideoId and progressSec is exactly 0; a Video with
        // progressSec 5 gives false.
        18 -> (value as Video).id.isVideoId() && value.progressSec == 0
        // Same chain as kind 21, applied to what m7.l_2.d0 returns for 200 and the string.
        19 -> t_2.B(t_2.B(t_2.C(m7.l_2.d0(200, value as String), "\u001F", " "), '\n', ' '), '\r', ' ')
        20 -> l7.m_2.z(value as l7.j_2<*>)
        21 -> t_2.B(t_2.B(t_2.C(value as String, "\u001F", " "), '\n', ' '), '\r', ' ')
        22 -> (value as String).length > 0
        23 -> {
            // First finished video of the sequence, or null.
            val iterator = (value as l7.j_2<*>).iterator()
            var finished: Any? = null
            while (iterator.hasNext()) {
                val item = iterator.next()
                // Every element is cast to Video, so an element of any other type throws unless a
                // finished video comes before it.
                if ((item as Video).isFinished) {
                    finished = item
                    break
                }
            }
            finished as Video?
        }
        // Each safe cast turns a missing key or a value of another type into null, so any break in
        // the five-step path yields null instead of throwing.
        24 -> ((((((value as p_2).f("listItemViewModel") as? p_2)
            ?.f("rendererContext") as? p_2)
            ?.f("commandContext") as? p_2)
            ?.f("onTap") as? p_2)
            ?.f("innertubeCommand") as? p_2)
        25 -> (value as z3.m_2) as? p_2
        26 -> {
            val link = YouTubeResponseParser.asObjectOrNull((value as p_2).f("compactLinkRenderer"))
            val endpoint = link?.let { YouTubeResponseParser.asObjectOrNull(it.f("serviceEndpoint")) }
            // When the link or its serviceEndpoint is absent, l7.e.a is returned instead of null.
            endpoint?.let { YouTubeResponseParser.commandsOf(it) } ?: l7.e.a
        }
        27 -> YouTubeResponseParser.hasValidClickTracking(value as p_2)
        28 -> (value as p_2).f("feedbackEndpoint") as? p_2
        else -> {
            val element = (value as p_2).f("feedbackToken")
            val token = if (element != null && element is r_2 && element.d().k is String) element.e() else null
            // A token is kept only if it comes from an r_2 whose d().k is a String and m7.l_2.N
            // returns false for it; every other case gives null.
            if (token != null && !m7.l_2.N(token)) token else null
        }
    }
}
