/*
 * The read task BranchLambda 24 queues on a content worker: kind 12 yields the lazily built value it
 * holds, building it on first use.
 */
package tasks

class ValueTask(val kind: Int, val source: Any?) : () -> Any? {
    override fun invoke(): Any? = (source as Lazy<*>).value
}
