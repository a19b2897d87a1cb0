/*
 * Cancels a subscription that waits for a sign-in: the handle of the subscription made after the
 * sign-in is stored in pending once it exists, and is cancelled from there.
 */
package dev.prilaria.tv.content

import kotlin.jvm.internal.Ref

class PendingTask(private val pending: Ref.ObjectRef<Cancellable>, private val kind: Int) : CancelableJob {
    override fun cancel() {
        pending.element?.cancel()
    }
}
