// Stands in for the Kotlin standard library's mapOf as the dispatch copies call it.
package app.collections

object Collections2 {
    @JvmStatic
    fun <K, V> mapOf(pair: Pair<K, V>): Map<K, V> = kotlin.collections.mapOf(pair)
}
