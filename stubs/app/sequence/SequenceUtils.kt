// Stands in for the Kotlin standard library's joinToString as the dispatch copy calls it (the last
// two arguments are the defaults mask of the original call).
package app.sequence

object SequenceUtils {
    @JvmStatic
    fun joinToString(sequence: Sequence<Any?>, separator: String, prefix: String?, mask: Int): String =
        sequence.joinToString(separator, prefix ?: "")
}
