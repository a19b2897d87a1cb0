package dev.prilaria.tv.content.youtube

import dev.prilaria.tv.content.CancelableJob
import java.util.concurrent.atomic.AtomicBoolean

/** Cancels a loader task by setting the flag its DelayedTask checks before running and posting. */
class CancelHandle(val cancelled: AtomicBoolean, val kind: Int) : CancelableJob {
    override fun cancel() = cancelled.set(true)
}
