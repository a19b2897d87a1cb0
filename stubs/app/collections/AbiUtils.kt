// Stands in for the Kotlin standard library's listOf(vararg) and sequenceOf(vararg) as the dispatch
// copy calls them.
package app.collections

object AbiUtils {
    @JvmStatic
    fun toList(items: Array<out Any?>): List<Any?> = items.asList()

    @JvmStatic
    fun combine(parts: Array<out Sequence<Any?>>): Sequence<Any?> = parts.asSequence()
}
