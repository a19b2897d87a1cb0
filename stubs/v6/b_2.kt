// Stands in for the Kotlin standard library's internal CombinedContext: a coroutine context made
// of a left context and one element, which the copied context fold in FoldFunction builds.
package v6

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class b_2(private val left: CoroutineContext, private val element: CoroutineContext.Element) : CoroutineContext {

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = element[key] ?: left[key]

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (element[key] != null) return left
        val rest = left.minusKey(key)
        return when {
            rest === left -> this
            rest === EmptyCoroutineContext -> element
            else -> b_2(rest, element)
        }
    }
}
