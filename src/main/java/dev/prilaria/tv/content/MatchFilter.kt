/*
 * Predicate about one video: kind 0 is true for non-empty cache keys of other videos, any other
 * kind is true for a Video with the same id.
 */
package dev.prilaria.tv.content

class MatchFilter(
    private val target: Video,
    private val kind: Int,
) : (Any) -> Any {

    override fun invoke(value: Any): Any =
        when (kind) {
            0 -> {
                val cacheKey = value as String
                // Cache keys start with the video id, followed by a unit separator.
                cacheKey.isNotEmpty() && cacheKey.substringBefore("\u001f") != target.id
            }

            else -> (value as Video).id == target.id
        }
}
