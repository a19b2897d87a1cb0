/*
 * Turns a notifications menu JSON response into a NotificationPage by a recursive walk capped at
 * depth 16. The walk descends only through arrays and through keys listed in MENU_ROOT_KEYS or
 * CONTAINER_KEYS. On the way it collects notificationRenderer entries into a map keyed by video id
 * and keeps the first usable continuation token. A page is returned only if a menu root key was
 * met somewhere on the walk. Otherwise, and for input that fails to parse, the result is null.
 */
package dev.prilaria.tv.content.youtube

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.Reader

/**
 * Parses the notifications menu response. Every `notificationRenderer` entry with a valid video id
 * and a message becomes a [NotificationItem] (entries for the same video are merged), and the first
 * `getNotificationMenuEndpoint` token is the continuation.
 */
internal abstract class NotificationParser {
    companion object {
        /** Keys whose presence marks the response as a notification menu. */
        @JvmField
        val MENU_ROOT_KEYS: Set<String> = setOf("multiPageMenuRenderer", "appendContinuationItemsAction")

        /** Keys searched for notification entries. */
        @JvmField
        val CONTAINER_KEYS: Set<String> = setOf(
            "actions", "openPopupAction", "popup", "sections",
            "multiPageMenuNotificationSectionRenderer", "items", "continuationItems"
        )

        @JvmField
        val VIDEO_ID_REGEX = Regex("[A-Za-z0-9_-]{11}")

        /**
         * Null when the key is missing or its value is not an object, including JSON null.
         */
        @JvmStatic
        fun childObject(parent: JsonObject, key: String): JsonObject? =
            parent.get(key)?.takeIf { it is JsonObject }?.asJsonObject

        /** Returns null when the response is not JSON or holds no notification menu. */
        @JvmStatic
        fun parse(reader: Reader): NotificationPage? {
            // Parse errors from Gson are RuntimeExceptions, so malformed input returns null
            // instead of throwing.
            val root = try {
                JsonParser.parseReader(reader)
            } catch (e: RuntimeException) {
                return null
            }
            var menuFound = false
            var continuation: String? = null
            // LinkedHashMap keeps first-seen order of video ids, so page items follow response
            // order.
            val items = LinkedHashMap<String, NotificationItem>()

            fun walk(element: JsonElement, depth: Int) {
                // The root is depth 0, and anything nested deeper than 16 is silently ignored.
                if (depth > 16) return
                if (element is JsonArray) {
                    for (child in element.asJsonArray) {
                        walk(child, depth + 1)
                    }
                } else if (element is JsonObject) {
                    // Keys that match none of the branches are ignored, so unlisted containers are
                    // never searched.
                    for ((key, value) in element.asJsonObject.entrySet()) {
                        when {
                            key == "notificationRenderer" -> {
                                val renderer = if (value is JsonObject) value.asJsonObject else null
                                if (renderer != null) {
                                    val endpoint = childObject(renderer, "navigationEndpoint")
                                    val watchVideoId = endpoint?.let { childObject(it, "watchEndpoint") }
                                        ?.let { childString(it, "videoId") }
                                    val reelVideoId = endpoint?.let { childObject(it, "reelWatchEndpoint") }
                                        ?.let { childString(it, "videoId") }
                                    // watchEndpoint wins over reelWatchEndpoint. An id that fails
                                    // the regex drops the whole entry.
                                    val videoId = (watchVideoId ?: reelVideoId)?.takeIf { VIDEO_ID_REGEX.matches(it) }
                                    var item: NotificationItem? = null
                                    if (videoId != null) {
                                        // A missing or blank short message also drops the entry.
                                        val message = textOf(childObject(renderer, "shortMessage"))?.takeIf { !it.isBlank() }
                                        if (message != null) {
                                            // Gathers non-blank serialized interaction requests
                                            // from the menu items, skipping entries that are not
                                            // objects or lack the full path.
                                            val interactions: List<String> = childObject(renderer, "contextualMenu")
                                                ?.let { childObject(it, "menuRenderer") }
                                                ?.get("items")?.takeIf { it is JsonArray }?.asJsonArray
                                                ?.mapNotNull { entry ->
                                                    (if (entry is JsonObject) entry.asJsonObject else null)
                                                        ?.let { childObject(it, "menuServiceItemRenderer") }
                                                        ?.let { childObject(it, "serviceEndpoint") }
                                                        ?.let { childObject(it, "recordNotificationInteractionsEndpoint") }
                                                        ?.let { childString(it, "serializedInteractionsRequest") }
                                                        ?.takeIf { !it.isBlank() }
                                                }
                                                ?: emptyList()
                                            // Null when the sent-time text is missing or is only
                                            // whitespace.
                                            val sentTime = textOf(childObject(renderer, "sentTimeText"))
                                                ?.trim()
                                                ?.takeIf { it.length > 0 }
                                            // isShort is true only when the id came from the reel
                                            // endpoint. At most the first interaction of each
                                            // entry is kept.
                                            item = NotificationItem(
                                                videoId,
                                                message.trim(),
                                                sentTime,
                                                watchVideoId == null,
                                                interactions.take(1)
                                            )
                                        }
                                    }
                                    if (item != null) {
                                        // For a repeated video id, the first entry's message, time
                                        // and isShort are kept and only the interactions are
                                        // merged. Example: ["a"] plus ["b"] gives ["a","b"], and
                                        // ["a"] plus ["a"] gives ["a"].
                                        val existing = items[item.videoId]
                                        items[item.videoId] = if (existing != null) {
                                            NotificationItem(
                                                existing.videoId,
                                                existing.message,
                                                existing.sentTime,
                                                existing.isShort,
                                                (existing.interactions + item.interactions).distinct()
                                            )
                                        } else {
                                            item
                                        }
                                    }
                                }
                            }

                            key == "continuationItemRenderer" -> {
                                // Only the first token is kept. A blank or missing one leaves
                                // continuation null, so a later renderer can still supply it.
                                if (continuation == null) {
                                    continuation = (if (value is JsonObject) value.asJsonObject else null)
                                        ?.let { childObject(it, "continuationEndpoint") }
                                        ?.let { childObject(it, "getNotificationMenuEndpoint") }
                                        ?.let { childString(it, "ctoken") }
                                        ?.takeIf { !it.isBlank() }
                                }
                            }

                            key in MENU_ROOT_KEYS -> {
                                menuFound = true
                                walk(value, depth + 1)
                            }

                            key in CONTAINER_KEYS -> walk(value, depth + 1)
                        }
                    }
                }
            }

            walk(root, 0)
            // Items found under container keys without any menu root key are discarded along with
            // the rest.
            if (menuFound) {
                return NotificationPage(items.values.toList(), continuation)
            }
            return null
        }

        /**
         * Only string primitives are returned; numbers, booleans, objects and arrays give null.
         */
        @JvmStatic
        fun childString(parent: JsonObject, key: String): String? =
            parent.get(key)?.takeIf { it is JsonPrimitive && it.asJsonPrimitive.isString }?.asString

        /** Text of a `simpleText` or `runs` object; null when missing or empty. */
        @JvmStatic
        fun textOf(text: JsonObject?): String? {
            // A string simpleText is returned as-is, even when empty; runs are consulted only when
            // simpleText is absent or not a string.
            if (text != null) {
                val simpleText = childString(text, "simpleText")
                if (simpleText != null) {
                    return simpleText
                }
                val runs = text.get("runs")?.takeIf { it is JsonArray }?.asJsonArray
                if (runs != null) {
                    // Runs that are not objects or have no string text are skipped, and the rest
                    // are joined with no separator. Example: [{"text":"New "},{"text":"video"}]
                    // gives "New video".
                    val joined = runs.mapNotNull { run ->
                        (if (run is JsonObject) run.asJsonObject else null)?.let { childString(it, "text") }
                    }.joinToString("")
                    if (joined.length > 0) {
                        return joined
                    }
                }
            }
            return null
        }
    }
}
