/*
 * Each instance is one small callback whose behavior is fixed by the integer kind given at
 * construction. A call casts its argument to the type that kind expects and returns a derived
 * value: parsed commands or endpoint IDs, string checks and formatting, one-item media group
 * lists, parsed server responses, Lounge IDs and codes, media format fields, or a started thread.
 * A wrong argument type throws ClassCastException, and an unknown kind returns null.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.JsonObject
import com.dortevo.mediaserviceinterfaces.data.MediaFormat
import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import dev.prilaria.tv.content.Notification
import dev.prilaria.tv.content.PriorityRunnable
import dev.prilaria.tv.player.Defaults
import dev.prilaria.tv.player.TextTrack
import dev.prilaria.tv.player.TrackOption
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSource
import org.json.JSONObject

class ScriptHost(
    private val kind: Int,
) : (Any?) -> Any?, io.reactivex.functions.Function<Any, Any> {
    /** The same mapping as an Rx operator, which never maps to null. */
    override fun apply(t: Any): Any = invoke(t)!!

    /**
     * A history service gives kind 10, the feedback-response check, and the service itself is
     * not stored.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(browse: YouTubeHistoryService) : this(10)

    private companion object {
        val threadSeq = AtomicInteger()
    }

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> { val p = p1 as JsonObject
                return NodeUtils.parseCommands(p) }
            1 -> { val p = p1 as JsonObject
                // Returns watchEndpoint.videoId only when both exist and the ID is a JSON string;
                // anything else gives null.
                return (p["watchEndpoint"] as? JsonObject)?.get("videoId")
                    ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString }
            2 -> { val p = p1 as JsonObject
                return NodeUtils.parseCommands(p) }
            3 -> { val p = p1 as JsonObject
                return NodeUtils.parseCommands(p) }
            4 -> { val p = p1 as JsonObject
                return NodeUtils.parseCommands(p) }
            5 -> { val p = p1 as JsonObject
                return (p["browseEndpoint"] as? JsonObject)?.get("browseId")
                    ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString }
            6 -> { val s = p1 as String
                // True only for a string of exactly 24 characters starting with "UC", so a
                // 23-character one gives false.
                return s.startsWith("UC") && s.length == 24 }
            7 -> { val d = p1 as Pair<*, *>
                // For example, Pair("load", 120) becomes "load=120ms".
                return "${d.first}=${d.second}ms" }
            8 -> { val s = p1 as String
                return '"'.toString() + s + '"' }
            9 -> { val m = p1 as MediaGroup
                return listOf(m) }
            10 -> { val b = p1 as ResponseBody
                // A missing array, a missing first entry or a missing isProcessed flag all count
                // as not processed.
                val responses = JSONObject(b.string()).optJSONArray("feedbackResponses")
                val processed = responses?.optJSONObject(0)?.optBoolean("isProcessed") == true
                if (processed) return Unit
                // Feedback was not accepted by the server
                YouTubeHistoryService.throwUnavailable() }
            11 -> { val b = p1 as ResponseBody
                val t = SegmentMeta.itemRendererTypes
                return b.charStream().use { NodeUtils.readSegmentMeta(it) } }
            12 -> { val m = p1 as MediaGroup
                return listOf(m) }
            13 -> { val m = p1 as MediaGroup
                return listOf(m) }
            14 -> { val m = p1 as BufferedSource
                // Collects event batches until the source has no more
                return buildList {
                    while (true) {
                        // The elvis break leaves the loop as soon as readEvents returns null, and
                        // the batches already added are kept.
                        addAll(LoungeParser.readEvents(m) ?: break)
                    }
                } }
            15 -> { val m = p1 as BufferedSource
                val id = m.readUtf8().trim().toString()
                // Reads the whole source, so a blank result or one longer than 256 characters
                // throws instead of returning.
                return id.takeIf { it.length in 1..256 } ?: throw IOException("Missing Lounge screen ID") }
            16 -> { val m = p1 as BufferedSource
                // The code comes either as plain text or inside a JSON object
                val code = m.readUtf8().trim().toString().let { s ->
                    if (s.startsWith('{')) {
                        // A JSON object without a string "code" gives null, which ends in the
                        // IOException below.
                        LoungeParser.asObject(LoungeParser.parseJson(s))?.let { o -> LoungeParser.asString(o["code"]) }
                    } else {
                        s
                    }
                }?.takeIf(LoungeParser.ID_PATTERN::matches)
                // Shown to the user in groups of three characters
                return code?.chunked(3)?.joinToString(" ")
                    ?: throw IOException("Missing Lounge code") }
            17 -> { val r = p1 as Response
                // A response without a body yields null.
                return r.body?.charStream()?.use { NotificationParser.parse(it) } }
            18 -> { val r = p1 as Response
                return Unit }
            19 -> { val f = p1 as MediaFormat
                return f.mimeType }
            20 -> { val f = p1 as MediaFormat
                val mime = f.mimeType
                // True only for video MIME types whose quality label ends with " HDR" in any case,
                // such as "1080p hdr"; a null label gives false.
                return (mime != null && mime.startsWith("video/"))
                    && f.qualityLabel?.endsWith(" HDR", true) == true }
            21 -> { val f = p1 as MediaFormat
                return f.iTag }
            22 -> { val i = p1 as Unit
                val n = YouTubeStreamSource.fileSequence
                return Unit }
            23 -> { val e = p1 as Throwable
                val n = YouTubeStreamSource.fileSequence
                return Unit }
            24 -> { val t = p1 as Runnable
                val seq = threadSeq
                // Each call starts a new thread that runs the task wrapped in PriorityRunnable
                // with 0, and returns without waiting for it.
                Thread(PriorityRunnable(t, 0), "tv-player-${seq.incrementAndGet()}").start()
                return Unit }
            25 -> { val m = p1 as MediaGroup
                return listOf(m) }
            26 -> { val n = p1 as Notification
                return n.video.id }
            27 -> { val t = p1 as TextTrack?
                return if (t != null) Pair(t.group.mediaTrackGroup.id, t.index) else Defaults.INSTANCE }
            28 -> { val o = p1 as TrackOption
                return o.voice }
            else -> return null
        }
    }
}

/** The name the rest of the app calls this callback by. */
typealias YoutubeMappingFunction = ScriptHost
