// Stands in for the Kotlin standard library's sequence classes as the dispatch copy uses them:
// filtering, transforming (PairStream) and flattening (MappedStream) sequences, take and
// joinToString (the last argument of join is the defaults mask of the original call).
package app.sequences

typealias MediaStream = Sequence<Any?>

class FilterSequence(
    private val source: Sequence<Any?>,
    private val sendWhen: Boolean,
    private val predicate: Function1<*, Any?>,
) : Sequence<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<Any?> =
        source.filter { (predicate as (Any?) -> Any?)(it) == sendWhen }.iterator()
}

class PairStream(val source: Sequence<Any?>, val transform: (Any?) -> Any?) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> = source.map(transform).iterator()
}

class MappedStream(
    private val source: Sequence<Any?>,
    private val transformer: (Any?) -> Any?,
    private val iterator: (Any?) -> Any?,
) : Sequence<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<Any?> =
        source.flatMap { (iterator(transformer(it)) as Iterator<Any?>).asSequence() }.iterator()
}

object SequenceUtils {
    @JvmStatic
    fun take(sequence: Sequence<Any?>, count: Int): Sequence<Any?> = sequence.take(count)

    @JvmStatic
    fun join(sequence: Sequence<Any?>, separator: String, prefix: String?, mask: Int): String =
        sequence.joinToString(separator, prefix ?: "")
}
