/*
 * The player's names on the shared loader and the holder's view.
 */
package app.dispatch


/** Runs [work] on the IO scheduler and hands its Result to [done] on the main thread. */
fun ComponentHolder.request(done: (Any?) -> Any?, work: () -> Any?) = runAsyncSupplier({ done(it) }) { runCatching { work() } }

/** The view a holder keeps (AnimatorUpdateHandler's last kind invalidates its parent). */
val TaggedHolder.anchor: Any?
    get() = target
