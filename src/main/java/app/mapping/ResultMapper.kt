/*
 * Maps one input value to a result by a fixed numeric kind, so one class can serve as many
 * separate one-argument callbacks. Each kind casts the value to the type it expects. It then calls
 * a static helper of YouTubeDataServiceInt or FormatInfoWrapper, reads a field, builds text, or
 * walks keyed JsonObjects. A value of the wrong type for the kind throws at the cast.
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
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Merged single-argument callbacks; [kind] selects the one that [map] runs. [R] is the result type
 * the caller's function type asks for.
 */
class ResultMapper<R>(val kind: Int) : (Any?) -> R {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): R = map(value) as R

    /**
     * Any kind above 28 falls to the last branch, which expects a JsonObject that may hold a
     * feedbackToken.
     */
    fun map(value: Any?): Any? = when (kind) {
        0 -> YouTubeDataServiceInt.f(value as List<*>)
        1 -> YouTubeDataServiceInt.d(value as String)
        2 -> YouTubeDataServiceInt.c(value as String)
        3 -> YouTubeDataServiceInt.a(value as List<*>)
        4 -> YouTubeDataServiceInt.b(value as String)
        5 -> YouTubeDataServiceInt.e(value as List<*>)
        6 -> FormatInfoWrapper.e(value as MediaItemFormatInfo)
        7 -> FormatInfoWrapper.a(value as MediaItemFormatInfo)
        8 -> FormatInfoWrapper.c(value as MediaItemFormatInfo)
        9 -> (value as StackTraceElement).className.startsWith("dev.prilaria.")
        10 -> with(value as StackTraceElement) {
            className.removePrefix("dev.prilaria.tv.") + "." + methodName + ":" + lineNumber
        }
        11 -> (value as Comment).id
        12 -> (value as Comment).id
        13 -> {
            value as ItemsState
            Unit
        }
        14 -> (value as Playlist).id
        15 -> (value as Chapter).title
        16 -> value as String
        17 -> {
            value as Runnable
            Unit
        }
        // True only when the id passes isVideoId and progressSec is exactly 0; a Video with
        // progressSec 5 gives false.
        18 -> (value as Video).id.isVideoId() && value.progressSec == 0
        // Same chain as kind 21, applied to the string's first 200 characters.
        19 -> (value as String).take(200).replace("\u001F", " ").replace('\n', ' ').replace('\r', ' ')
        20 -> (value as Sequence<*>).toList()
        21 -> (value as String).replace("\u001F", " ").replace('\n', ' ').replace('\r', ' ')
        22 -> (value as String).length > 0
        23 -> {
            // First resumable video of the sequence, or null.
            val iterator = (value as Sequence<*>).iterator()
            var finished: Any? = null
            while (iterator.hasNext()) {
                val item = iterator.next()
                // Every element is cast to Video, so an element of any other type throws unless a
                // resumable video comes before it.
                if ((item as Video).isResumable) {
                    finished = item
                    break
                }
            }
            finished as Video?
        }
        // Each safe cast turns a missing key or a value of another type into null, so any break in
        // the five-step path yields null instead of throwing.
        24 -> ((((((value as JsonObject).get("listItemViewModel") as? JsonObject)
            ?.get("rendererContext") as? JsonObject)
            ?.get("commandContext") as? JsonObject)
            ?.get("onTap") as? JsonObject)
            ?.get("innertubeCommand") as? JsonObject)
        25 -> (value as JsonElement) as? JsonObject
        26 -> {
            val link = YouTubeResponseParser.asObject((value as JsonObject).get("compactLinkRenderer"))
            val endpoint = link?.let { YouTubeResponseParser.asObject(it.get("serviceEndpoint")) }
            // When the link or its serviceEndpoint is absent, an empty sequence is returned instead of null.
            endpoint?.let { YouTubeResponseParser.expandCommands(it) } ?: emptySequence<Any?>()
        }
        27 -> YouTubeResponseParser.hasTrackingMarker(value as JsonObject)
        28 -> (value as JsonObject).get("feedbackEndpoint") as? JsonObject
        else -> {
            val element = (value as JsonObject).get("feedbackToken")
            val token = if (element != null && element is JsonPrimitive && element.isString) element.asString else null
            // A token is kept only if it comes from a string JsonPrimitive and is not blank; every
            // other case gives null.
            if (token != null && !token.isBlank()) token else null
        }
    }
}
