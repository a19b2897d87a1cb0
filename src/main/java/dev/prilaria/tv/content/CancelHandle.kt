package dev.prilaria.tv.content

import kotlin.jvm.internal.Ref

/**
 * Cancels by setting the shared stopFlag to true; repeated calls leave it true.
 */
class CancelHandle(val stopFlag: Ref.BooleanRef, val branch: Int) : CancelableJob {
    override fun cancel() {
        when (branch) {
            0 -> stopFlag.element = true
            else -> stopFlag.element = true
        }
    }
}
