/*
 * A two-argument function whose branch is fixed by kind at construction. Each branch casts p1 and
 * p2 to the types it expects, so mismatched arguments throw ClassCastException.
 */
package dev.prilaria.tv.content

import android.util.Log
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ThreadContextElement

class FoldFunction(val kind: Int) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> Unit
        1 -> {
            val step = p1 as String
            val error = p2 as Throwable
            // Only the exception's simple class name is logged, not its message, and the branch
            // returns Unit.
            Log.w("PrilaRiaSource", "TV $step warm-up failed: ${error.javaClass.simpleName}")
            Unit
        }
        2 -> p1 as Boolean
        3 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
        4 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
        5 -> {
            val element = p2 as CoroutineContext.Element
            if (element is ThreadContextElement<*>) {
                // A non-Int accumulator counts as 1, so a match after 5 gives 6 and a match after
                // null gives 2; a count of 0 yields the element itself.
                val count = p1 as? Int ?: 1
                if (count == 0) element else count + 1
            } else {
                p1
            }
        }
        6 -> {
            val found = p1 as ThreadContextElement<*>?
            val element = p2 as CoroutineContext.Element
            // Keeps the first match: once p1 is non-null, later elements are ignored.
            found ?: element as? ThreadContextElement<*>
        }
        7 -> p1 as r7.r_2
        8 -> {
            val acc = p1 as String
            val element = p2 as CoroutineContext.Element
            // Example: "" and a give "a", then "a" and b give "a, b".
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        }
        else -> {
            val acc = p1 as CoroutineContext
            val element = p2 as CoroutineContext.Element
            val rest = acc.minusKey(element.key)
            if (rest === EmptyCoroutineContext) {
                element
            } else {
                val interceptor = rest.get(ContinuationInterceptor.Key)
                if (interceptor == null) {
                    v6.b_2(rest, element)
                } else {
                    val left = rest.minusKey(ContinuationInterceptor.Key)
                    if (left === EmptyCoroutineContext) {
                        v6.b_2(element, interceptor)
                    } else {
                        v6.b_2(v6.b_2(left, element), interceptor)
                    }
                }
            }
        }
    }
}
