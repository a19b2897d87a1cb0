/*
 * Completion callbacks of RxJava streams, picked by kind. The sign-in page uses kind 3: when its
 * sign-in stream completes while the request is still active, the account source's pending count is
 * ended and the page's result handler is given a success.
 */
package relay

import dev.prilaria.tv.content.youtube.AccountSource
import io.reactivex.functions.Action
import java.util.concurrent.atomic.AtomicBoolean

class CompletionHandler(val callback: Any?, val flag: Any?, val owner: Any?, val kind: Int) : Action {
    override fun run() {
        when (kind) {
            3 -> {
                if ((flag as AtomicBoolean).getAndSet(false)) {
                    (owner as AccountSource).endPending()
                    @Suppress("UNCHECKED_CAST")
                    (callback as (Any?) -> Any?).invoke(Result.success(Unit))
                }
            }
        }
    }
}
