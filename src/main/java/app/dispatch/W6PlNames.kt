/*
 * The player's names on the preference holder and the shared loader.
 */
package app.dispatch


/** A stored flag of the preference holder; null when unset or when there is no store. */
fun TaggedHolder?.get(key: String): Boolean? = this?.getBooleanPref(key)

/** Runs [work] on the IO scheduler and hands its Result to [done] on the main thread. */
fun ComponentHolder.request(done: (Any?) -> Any?, work: () -> Any?) = runAsyncSupplier({ done(it) }) { runCatching { work() } }

/** The view a holder keeps (AnimatorUpdateHandler's last kind invalidates its parent). */
val TaggedHolder.anchor: Any?
    get() = target
