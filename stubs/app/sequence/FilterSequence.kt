// Stands in for the Kotlin standard library's filtering sequence: the items for which the predicate
// returns sendWhen.
package app.sequence

class FilterSequence(
    private val source: Sequence<Any?>,
    private val sendWhen: Boolean,
    private val predicate: (Any?) -> Any?,
) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> = source.filter { predicate(it) == sendWhen }.iterator()
}
