// Stands in for the Kotlin standard library's sequenceOf(element) as the dispatch copy builds it: a
// sequence of the one value (kind is the merged class's selector).
package app.io

class ItemList(private val kind: Int, private val value: Any?) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> = listOf(value).iterator()
}
