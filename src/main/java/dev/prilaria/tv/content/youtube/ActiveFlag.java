/*
 * A boolean that starts false; its volatile writes are seen by reads on other threads.
 */
package dev.prilaria.tv.content.youtube;

/** A flag that is read and written across threads. */
public final class ActiveFlag {
    public volatile boolean active;
}
