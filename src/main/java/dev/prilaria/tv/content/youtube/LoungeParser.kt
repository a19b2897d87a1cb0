/*
 * Decodes TV Lounge responses, in which each frame is eight characters of decimal length followed
 * by that many characters of JSON array text. readFrame reads and bounds one frame, and readEvents
 * turns its entries into Message2 items made of an offset, a name and a payload. The other helpers
 * build request parameters and seek events. The private extensions return null on the wrong JSON
 * shape instead of throwing.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import dev.prilaria.tv.content.LoadEvent
import dev.prilaria.tv.content.isVideoId
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import okio.BufferedSource
import java.io.IOException
import java.io.StringReader
import kotlin.math.roundToLong

/**
 * Small parsers and builders for TV Lounge requests: length-prefixed JSON frames, the event lists
 * they carry, request parameters and seek times.
 */
internal object LoungeParser {

    val ID_PATTERN = Regex("[0-9]{12}")

    /**
     * Converts seconds given as text into rounded milliseconds, so "12.3456" gives 12346.
     * Negative, non-numeric or over-large values give null.
     */
    fun toMillis(sec: String?): Long? =
        sec?.toDoubleOrNull()
            ?.takeIf { it in 0.0..Int.MAX_VALUE.toDouble() }
            ?.let { (it * 1_000).roundToLong() }


    fun readFrame(msg: BufferedSource): JsonArray? {
        if (msg.exhausted()) return null
        // The declared length counts UTF-16 chars, the same unit as payload.length below, and must
        // be 1..262144.
        val payloadLen = msg.readUtf8(8).toIntOrNull()?.takeIf { it in 1..0x40000 }
            ?: throw IOException("Invalid Lounge frame size")
        val payload = StringBuilder(payloadLen)
        var raw = 0L
        while (payload.length < payloadLen) {
            val cp = msg.readUtf8CodePoint()
            // raw adds up the UTF-8 byte size of each code point read, so a frame of multi-byte
            // text is also capped at 0x40000 bytes.
            raw += when {
                cp < 0x80 -> 1
                cp < 0x800 -> 2
                cp < 0x10000 -> 3
                else -> 4
            }
            if (raw > 0x40000) throw IOException("Lounge frame too large")
            payload.appendCodePoint(cp)
        }
        // A supplementary code point adds two chars and can overshoot the declared length, and
        // that case is rejected here.
        if (payload.length != payloadLen) throw IOException("Invalid Lounge frame boundary")
        return payload.toString().parseJson()?.asArray()
            ?: throw IOException("Invalid Lounge frame")
    }

    fun readEvents(msg: BufferedSource): ArrayList<Message2>? {
        val frame = readFrame(msg) ?: return null
        return frame.mapNotNullTo(ArrayList()) { item ->
            val event = item.asArray() ?: return@mapNotNullTo null
            // An entry needs a non-negative numeric offset string and a parameter array whose
            // first item is the event name. Malformed entries are skipped, and the rest of the
            // frame is still read.
            val offset = event.itemAt(0).asString()?.toLongOrNull()
                ?.takeIf { it >= 0L } ?: return@mapNotNullTo null
            val parameters = event.itemAt(1).asArray() ?: return@mapNotNullTo null
            Message2(offset, parameters.itemAt(0).asString() ?: return@mapNotNullTo null, parameters.itemAt(1))
        }
    }

    // Parameters of the first request in a Lounge batch carry the req0_ prefix.
    fun addReqParam(p: FormBody.Builder, name: String, value: String) {
        p.add("req0_$name", value)
    }

    /**
     * Returns null unless eid is a video id. A missing or invalid currentTime starts playback at
     * 0.
     */
    fun parseSeekCommand(p: JsonObject?, eid: String?): LoadEvent? = eid
        ?.takeIf { it.isVideoId() }?.let { videoId ->
            LoadEvent(videoId, toMillis(p?.get("currentTime").asString()) ?: 0L)

        }


    private fun JsonElement?.asArray(): JsonArray? = this as? JsonArray

    private fun JsonArray.itemAt(index: Int): JsonElement? = if (index < size()) this[index] else null

    private fun JsonElement?.asObject(): JsonObject? = this as? JsonObject

    /**
     * Booleans are refused, while numbers come back as their text form.
     */
    private fun JsonElement?.asString(): String? =
        (this as? JsonPrimitive)?.takeUnless { it.isBoolean }?.asString

    private fun String.parseJson(): JsonElement? = try { JsonParser.parseReader(StringReader(this)) } catch (e: JsonParseException) { null }

    // The call forms and names the lounge code uses for these helpers.
    fun toJsonObject(element: JsonElement?): JsonObject? = element.asObject()
    fun toJsonArray(element: JsonElement?): JsonArray? = element.asArray()
    fun toStringValue(element: JsonElement?): String? = element.asString()
    @JvmName("objectOf") fun asObject(element: JsonElement?): JsonObject? = element.asObject()
    @JvmName("arrayOf") fun asArray(element: JsonElement?): JsonArray? = element.asArray()
    @JvmName("stringOf") fun asString(element: JsonElement?): String? = element.asString()
    @JvmName("parseText") fun parseJson(text: String): JsonElement? = text.parseJson()
    fun arrayItem(array: JsonArray, index: Int): JsonElement? = array.itemAt(index)
    fun parseNumber(sec: String?): Long? = toMillis(sec)
    fun loadVideoEvent(p: JsonObject?, eid: String?): LoadEvent? = parseSeekCommand(p, eid)
    fun addField(form: FormBody.Builder, name: String, value: String) { form.add(name, value) }
    fun formBody(vararg fields: Pair<String?, String?>): FormBody = YouTubeResponseParser.formBody(*fields)
    fun requestBuilder(url: HttpUrl): Request.Builder = YouTubeResponseParser.loungeRequestBuilder(url)
    fun loungeRequest(path: String, body: FormBody): Request = YouTubeResponseParser.loungePairingRequest(path, body)

}

/** The lounge helper under the name the lounge connection calls it by. */
internal typealias BrowsePresenter = LoungeParser
