/*
 * One listener waiting on a cached stream lookup: it forwards the result to callback while
 * active, and cancelling marks it inactive so late results are dropped.
 */
package dev.prilaria.tv.content

class PlaybackSlot(@JvmField val callback: (Any?) -> Any?) {
    @JvmField
    var active: Boolean = true
}
