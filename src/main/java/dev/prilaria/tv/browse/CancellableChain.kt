/*
 * Cancels a request together with what it started: the job itself, and the job a Ref holds once
 * the request has handed one over (the subscriptions feed fetch, a channel-info wait).
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.CancelableJob
import kotlin.jvm.internal.Ref

class CancellableChain(val job: Any?, val holder: Any?, val kind: Int) : CancelableJob {
    override fun cancel() {
        (job as? CancelableJob)?.cancel()
        ((holder as? Ref.ObjectRef<*>)?.element as? CancelableJob)?.cancel()
    }
}
