/*
 * Keyed entry with a mutable timestamp in milliseconds, an active flag that starts true, and an
 * optional CancelableJob.
 */
package dev.prilaria.tv.content;

public final class CacheEntry {
    public final String key;
    public long timestampMillis;
    public boolean active;
    public CancelableJob cancelable;

    public CacheEntry(long timestampMillis, String key) {
        this.key = key;
        this.timestampMillis = timestampMillis;
        this.active = true;
    }
}
