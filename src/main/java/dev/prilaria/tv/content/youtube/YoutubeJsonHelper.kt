/*
 * Reads loosely typed JSON from a streaming Gson JsonReader and rewrites size markers in thumbnail
 * URLs. Each read method consumes exactly one value, whether or not it matches, so callers can
 * keep reading the enclosing object. findStringField searches nested objects and arrays, and
 * parseComment fills a VideoSummary from the fields it knows.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken

object YoutubeJsonHelper {
    val THUMBNAIL_HOSTS = setOf(
        "https://yt3.ggpht.com/", "https://yt3.googleusercontent.com/"
    )
    val SQUARE_SIZE_REGEX = Regex("=s\\d+(?=-|$)")
    val WXH_SIZE_REGEX = Regex("=(?:s\\d+-)?w\\d+-h\\d+")

    /**
     * Depth-first search that returns the first string stored under key at any depth. A matching
     * name whose value is not a string is searched inside instead, and once a result is found the
     * remaining values are skipped so the whole structure is still consumed.
     */
    fun findStringField(reader: JsonReader, key: String): String? {
        return when (reader.peek()) {
            JsonToken.BEGIN_OBJECT -> {
                reader.beginObject()
                var result: String? = null
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    if (result == null && name == key &&
                        reader.peek() == JsonToken.STRING
                    ) {
                        result = reader.nextString()
                    } else if (result == null) {
                        result = findStringField(reader, key)
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
                result
            }
            JsonToken.BEGIN_ARRAY -> {
                reader.beginArray()
                var result: String? = null
                while (reader.hasNext()) {
                    if (result == null) {
                        result = findStringField(reader, key)
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endArray()
                result
            }
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    fun readString(reader: JsonReader): String? {
        return when (reader.peek()) {
            JsonToken.STRING, JsonToken.NUMBER -> reader.nextString()
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    /**
     * A string counts as false when it is empty, "false" in any case, or ends in "_NONE" or
     * "_UNKNOWN"; null is false, and numbers, objects and arrays are skipped and count as true.
     */
    fun readBoolean(reader: JsonReader): Boolean {
        return when (reader.peek()) {
            JsonToken.BOOLEAN -> reader.nextBoolean()
            JsonToken.STRING -> {
                val value = reader.nextString()
                value.isNotEmpty() &&
                    !value.equals("false", ignoreCase = true) &&
                    !value.endsWith("_NONE") &&
                    !value.endsWith("_UNKNOWN")
            }
            JsonToken.NULL -> {
                reader.nextNull()
                false
            }
            else -> {
                reader.skipValue()
                true
            }
        }
    }

    /**
     * Decimals are truncated, so "12.9" gives 12, and any text that is not a number gives 0.
     */
    fun readInt(reader: JsonReader): Int {
        return when (reader.peek()) {
            JsonToken.NUMBER, JsonToken.STRING -> {
                reader.nextString().toDoubleOrNull()?.toInt() ?: 0
            }
            else -> {
                reader.skipValue()
                0
            }
        }
    }


    /**
     * Example with width 176: "…=s88-c" on a yt3 host becomes "…=s176-c", and on lh3 "=w120-h90"
     * or "=s0-w120-h90" becomes "=w176-h176". URLs on other hosts are returned unchanged.
     */
    /** [resizeThumbnail] under the name the bitmap loads call it by. */
    fun sized(width: Int, url: String): String = resizeThumbnail(width, url)

    fun resizeThumbnail(width: Int, url: String): String {
        THUMBNAIL_HOSTS.forEach { host ->
            if (url.startsWith(host)) {
                return url.replace(SQUARE_SIZE_REGEX, "=s$width")
            }
        }
        if (url.startsWith("https://lh3.googleusercontent.com/")) {
            return url.replace(WXH_SIZE_REGEX, "=w$width-h$width")
        }
        return url
    }

    /**
     * A value that is not an object is skipped and leaves the comment untouched. The mere presence
     * of pinnedText marks the comment as pinned, and its content is discarded.
     */
    fun parseComment(reader: JsonReader, comment: VideoSummary) {
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue()
            return
        }

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "commentId" -> {
                    comment.commentId = (readString(reader))
                }
                "pinnedText" -> {
                    reader.skipValue()
                    comment.pinned = (true)
                }
                "commentKey" -> {
                    comment.commentKey = (readString(reader))
                }
                "toolbarStateKey" -> {
                    comment.toolbarStateKey = (readString(reader))
                }
                "commentSurfaceKey" -> {
                    comment.commentSurfaceKey = (readString(reader))
                }
                else -> {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
    }
}
