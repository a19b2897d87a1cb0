/*
 * A boolean that starts false; its volatile writes are seen by reads on other threads.
 */
package dev.prilaria.tv.content.youtube;

/** A flag that is read and written across threads. */
public final class ActiveFlag {
    public volatile boolean active;

    /** The flag under the name the thumbnail task reads: set once the load was cancelled. */
    public boolean getCancelled() { return active; }
}
