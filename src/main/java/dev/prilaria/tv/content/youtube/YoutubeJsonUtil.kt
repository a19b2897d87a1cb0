/*
 * Reads YouTube-style JSON: field getters return null on a missing or mistyped value, regexes
 * match ID shapes, and parseRenderers streams through nested renderers. Only CONTAINER_KEYS are
 * descended into; keys other than those and the two special ones are skipped whole.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

object YoutubeJsonUtil {
    @JvmField
    val CONTAINER_KEYS: Set<String> = setOf(
        "contents",
        "content",
        "twoColumnBrowseResultsRenderer",
        "tabs",
        "tabRenderer",
        "richSectionRenderer",
        "richShelfRenderer",
        "richItemRenderer",
    )

    @JvmField
    val PLAYLIST_ID_PATTERN = Regex("PL[A-Za-z0-9_-]{10,}")

    @JvmField
    val CHANNEL_ID_PATTERN = Regex("UC[A-Za-z0-9_-]{22}")

    /**
     * Without anchors, find() hits any 11-character run inside longer text, while matches()
     * demands the whole string.
     */
    @JvmField
    val VIDEO_ID_PATTERN = Regex("[A-Za-z0-9_-]{11}")

    @JvmStatic
    fun getStringOrNull(node: JsonObject, name: String): String? {
        val element = node.get(name) as? JsonPrimitive ?: return null
        // Non-string primitives such as numbers yield null.
        return if (element.isString) element.asString else null
    }

    @JvmStatic
    fun getObjectOrNull(node: JsonObject, name: String): JsonObject? =
        (node.get(name) as? JsonObject)?.asJsonObject

    @JvmStatic
    fun getArrayOrNull(node: JsonObject, name: String): JsonArray? =
        (node.get(name) as? JsonArray)?.asJsonArray

    /** Walks renderer JSON down to depth 24, passing lockup view models and rich grid markers to [emit]. */
    @JvmStatic
    fun parseRenderers(reader: e4.a_2, depth: Int, emit: (String?, JsonObject) -> Unit) {
        // At depth 24 the whole value is skipped unread, capping recursion.
        if (depth == 24) {
            reader.X()
            return
        }
        when (reader.S()) {
            1 -> {
                reader.a()
                while (reader.F()) parseRenderers(reader, depth + 1, emit)
                reader.x()
            }
            3 -> {
                reader.i()
                while (reader.F()) {
                    val key = reader.M()
                    when {
                        key == "lockupViewModel" && reader.S() == 3 ->
                            emit(key, JsonParser.parseReader(reader).asJsonObject)
                        // The marker is emitted before the grid's contents are walked, so lockups
                        // inside follow it.
                        key == "richGridRenderer" && reader.S() == 3 -> {
                            emit(key, JsonObject())
                            parseRenderers(reader, depth + 1, emit)
                        }
                        key in CONTAINER_KEYS -> parseRenderers(reader, depth + 1, emit)
                        else -> reader.X()
                    }
                }
                reader.B()
            }
            else -> reader.X()
        }
    }
}

/** The renderer walk under the name the parse functions call it by. */
typealias BrowseParser = YoutubeJsonUtil
