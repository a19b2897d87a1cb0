/*
 * Hands a Kotlin function to RxJava: as a Consumer it passes the value (an error, a result) to a
 * one-argument function, as an Action it runs a no-argument one. kind tells the call sites apart.
 */
package shared

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class ConsumerAdapter(val kind: Int, private val target: Any?) : Consumer<Any?>, Action {
    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        (target as (Any?) -> Any?).invoke(value)
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        (target as () -> Any?).invoke()
    }
}
