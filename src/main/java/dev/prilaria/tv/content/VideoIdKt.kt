/*
 * Validates eleven-character video IDs and clamps an index to a range.
 */
package dev.prilaria.tv.content

val VIDEO_ID_PATTERN = Regex("[A-Za-z0-9_-]{11}")

fun String.isVideoId(): Boolean = VIDEO_ID_PATTERN.matches(this)

/**
 * Keeps i only when 1 ≤ i < s − 10. For example, with s = 30 an index of 19 stays, while 20 or a
 * null s gives 0.
 */
fun sanitizeIndex(i: Int, s: Int?): Int = if (s != null && i in 1..<(s - 10)) i else 0

/** The video id check under the name some callers use. */
object VideoIds {
    fun isValid(id: String): Boolean = id.isVideoId()
}
