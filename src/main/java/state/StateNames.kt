/*
 * Names that callers in other files use for members and classes of this package, each joined to
 * the member or class that does that work.
 */
package state

import dev.prilaria.tv.content.CancelableJob

/* The name the home page uses to follow dropped watch positions. */
/** Calls [listener] with the id of each video whose position is dropped, until the handle is cancelled. */
fun WatchState.attachProgress(listener: (Any?) -> Any?): CancelableJob {
    val relay: (String) -> Unit = { listener(it) }
    listeners.add(relay)
    return CancelableJob { listeners.remove(relay) }
}
