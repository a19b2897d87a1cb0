/*
 * Text typed on the TV keyboard into a field with a length limit.
 */
package util

object TextInput {
    /**
     * [current] followed by [typed], cut to at most [limit] chars; the cut never splits a
     * surrogate pair, so "ab" + "😀" at limit 3 stays "ab".
     */
    @JvmStatic
    fun appendLimited(current: String, limit: Int, typed: String): String {
        val joined = current + typed
        if (joined.length <= limit) return joined
        val end = if (limit > 0 && Character.isHighSurrogate(joined[limit - 1])) limit - 1 else limit
        return joined.substring(0, end)
    }
}
