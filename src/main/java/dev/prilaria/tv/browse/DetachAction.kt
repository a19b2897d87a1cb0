/*
 * Kind 2 (waiter): the player's load was answered from a finished lookup, so cancelling only stops
 * the waiter from receiving the delivery still on its way.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.CancelableJob
import dev.prilaria.tv.content.PairedSource

class DetachAction(private val kind: Int, private val waiter: Any?) : CancelableJob {
    override fun cancel() {
        if (kind == 2) (waiter as PairedSource).enabled = false
    }
}
