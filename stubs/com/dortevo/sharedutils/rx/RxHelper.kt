/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.sharedutils.rx

import io.reactivex.Emitter
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.Callable

/** Bridges from callables and subscribe actions to Rx emitters. */
object RxHelper {
    /** Emits the callable's value (when not null) and completes, or fails with its error. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun o(callable: Callable<*>, emitter: Any?) {
        val e = emitter as Emitter<Any?>
        try {
            callable.call()?.let(e::onNext)
            e.onComplete()
        } catch (t: Throwable) {
            e.onError(t)
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun q(action: Any?, emitter: Any?) {
        (action as ObservableOnSubscribe<Any?>).subscribe(emitter as ObservableEmitter<Any?>)
    }
}
