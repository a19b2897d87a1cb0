/* Names DispatchedAction (kinds 18, 24) calls on the sign-in cache (TaggedHolder kind 11). */
package app.dispatch

import app.collections.SparseBooleanArrayBuilder

/** Records [owner]'s history state; an entry with no owner records nothing. */
fun TaggedHolder.report(owner: String?, paused: Boolean?, tag: SparseBooleanArrayBuilder?, force: Boolean) {
    if (owner != null) updateOwnerState(owner, paused, tag, force)
}

/** Marks [owner]'s cached state as changed, so older answers for it are stale. */
fun TaggedHolder.reset(owner: String) = incrementOwnerCount(owner)
