// Stands in for the Kotlin standard library's joinToString on a list as the dispatch copy calls it
// (the last argument is the defaults mask of the original call).
package app.collections

object ListUtils {
    @JvmStatic
    fun join(
        items: List<Any?>,
        separator: String,
        prefix: String?,
        postfix: String?,
        transform: (Any?) -> Any?,
        mask: Int,
    ): String = items.joinToString(separator, prefix ?: "", postfix ?: "") { transform(it) as CharSequence }
}
