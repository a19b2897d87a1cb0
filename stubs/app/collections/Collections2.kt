// Stands in for the Kotlin standard library's mapOf(pair) as the dispatch copies call it.
package app.collections

object Collections2 {
    @JvmStatic
    fun <K, V> mapOf(pair: Pair<K, V>): Map<K, V> = kotlin.collections.mapOf(pair)

    @JvmStatic
    fun <K, V> singletonMap(pair: Pair<K, V>): Map<K, V> = kotlin.collections.mapOf(pair)
}
