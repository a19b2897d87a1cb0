/*
 * Wraps a no-argument target as a one-argument function. Kind 0 casts its argument to String and
 * returns Unit. Any other kind casts it to CancellationToken and returns target's result. A failed
 * cast throws before target runs.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.youtube.CancellationToken

class ActionInvoker(
    val target: () -> Any?,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> { p1 as String; target(); Unit }
            else -> { p1 as CancellationToken; target() }
        }
    }
}
