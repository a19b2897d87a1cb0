/*
 * Reads YouTube-style JSON: field getters return null on a missing or mistyped value, regexes
 * match ID shapes, and parseRenderers streams through nested renderers. Only CONTAINER_KEYS are
 * descended into; keys other than those and the two special ones are skipped whole.
 */
package dev.prilaria.tv.content.youtube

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
    fun getStringOrNull(node: z3.p_2, name: String): String? {
        val element = node.f(name) as? z3.r_2 ?: return null
        // Non-string primitives such as numbers yield null.
        return if (element.d().k is String) element.e() else null
    }

    @JvmStatic
    fun getObjectOrNull(node: z3.p_2, name: String): z3.p_2? =
        (node.f(name) as? z3.p_2)?.c()

    @JvmStatic
    fun getArrayOrNull(node: z3.p_2, name: String): z3.l_2? =
        (node.f(name) as? z3.l_2)?.b()

    /** Walks renderer JSON down to depth 24, passing lockup view models and rich grid markers to [emit]. */
    @JvmStatic
    fun parseRenderers(reader: e4.a_2, depth: Int, emit: (String?, z3.p_2) -> Unit) {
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
                            emit(key, n3.a_2.r(reader).c())
                        // The marker is emitted before the grid's contents are walked, so lockups
                        // inside follow it.
                        key == "richGridRenderer" && reader.S() == 3 -> {
                            emit(key, z3.p_2())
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
