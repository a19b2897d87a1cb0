/*
 * Streams a JSON object of video ids to branding records with Gson's JsonReader. readMap walks the
 * ids, readItem reads each record's titles and thumbnails arrays, and readStatus reduces each
 * array to its first element. Only records keeping a title or a cover time are returned.
 */
package dev.prilaria.tv.content.youtube

import app.socket.k_2
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import dev.prilaria.tv.content.Branding
import java.io.BufferedReader
import java.util.regex.Pattern

/**
 * Reads branding entries keyed by video id. Original titles and thumbnails, and those that are neither locked nor
 * voted on, are ignored; a `>` that starts a word is removed from titles.
 */
object FeedItemReader {

    /**
     * A JSON null gives null; otherwise only the first array element is parsed, and every later
     * element is skipped but still consumed, so the reader stays positioned after the array.
     */
    fun readStatus(jr: JsonReader): k_2? {
        if (jr.peek() == JsonToken.NULL) {
            jr.nextNull()
            return null
        }
        jr.beginArray()
        var selected: k_2? = null
        while (jr.hasNext()) {
            if (selected != null) {
                jr.skipValue()
                continue
            }
            jr.beginObject()
            var original = false
            var obsoleteFlag = false
            var obsoleteVotes = -1
            var title: String? = null
            var timestamp: Double? = null
            while (jr.hasNext()) {
                val propertyName = jr.nextName()
                // Null-valued properties are consumed and ignored, so their fields keep the
                // defaults set above.
                if (jr.peek() == JsonToken.NULL) {
                    jr.nextNull()
                    continue
                }
                when (propertyName) {
                    "title" -> title = jr.nextString()
                    "original" -> original = jr.nextBoolean()
                    "timestamp" -> timestamp = jr.nextDouble()
                    "locked" -> obsoleteFlag = jr.nextBoolean()
                    "votes" -> obsoleteVotes = jr.nextInt()
                    else -> jr.skipValue()
                }
            }
            jr.endObject()
            val status = k_2()
            status.k = original
            // A votes value of -1 or lower counts the same as no votes field. For example, locked
            // false with votes 0 gives true, while locked false with no votes field gives false.
            status.l = obsoleteFlag || obsoleteVotes >= 0
            status.m = title
            status.n = timestamp
            selected = status
        }
        jr.endArray()
        return selected
    }

    fun readMap(reader: BufferedReader): HashMap<String, Branding> {
        val entries = HashMap<String, Branding>()
        JsonReader(reader).use { jr ->
            jr.beginObject()
            while (jr.hasNext()) {
                val videoId = jr.nextName()
                val result = readItem(jr)
                // A record whose title and cover time both came out null is dropped, so the map
                // holds only ids with something to apply.
                if (result.title != null || result.coverAtSec != null) {
                    entries[videoId] = result
                }
            }
            jr.endObject()
        }
        return entries
    }

    fun readItem(jr: JsonReader): Branding {
        var title: String? = null
        var coverAtSec: Double? = null
        jr.beginObject()
        while (jr.hasNext()) {
            // Unknown property names are skipped whole, including nested objects or arrays.
            when (jr.nextName()) {
                "titles" -> title = readStatus(jr)?.let {
                    // Only entries that are not original and are locked or voted on are used; the
                    // rest yield null.
                    if (!it.k && it.l) {
                        (it.m as String?)
                            ?.replace(Pattern.compile("(^|\\s)>(?=\\S)").toRegex(), "$1")
                            ?.trim()
                            ?.takeIf { c -> c.isNotEmpty() }
                    } else {
                        null
                    }
                }
                "thumbnails" -> coverAtSec = readStatus(jr)?.let {
                    if (!it.k && it.l) {
                        (it.n as Double?)?.takeIf { t -> t >= 0.0 }
                    } else {
                        null
                    }
                }
                else -> jr.skipValue()
            }
        }
        jr.endObject()
        return Branding(title, coverAtSec)
    }
}
