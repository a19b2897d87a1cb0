package util

/** Input clean-up of the search field. */
object Preconditions {
    /** [raw] trimmed, with each run of whitespace made one space. */
    @JvmStatic
    fun normalize(raw: String): String = raw.trim().replace(Regex("\\s+"), " ")

    /** [text] appended to [current], cut so the result holds at most [max] characters. */
    @JvmStatic
    fun appendCapped(current: String, max: Int, text: String): String {
        if (current.length >= max) return current
        return current + text.take(max - current.length)
    }
}
