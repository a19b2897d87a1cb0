/*
 * Mutable seek fields with no logic; pendingMs may be null, unlike positionMs.
 */
package dev.prilaria.tv.player;

/** Plain mutable holder for seek state. */
public final class SeekState {
    public Long pendingMs;
    public long positionMs;
    public boolean seeking;
}
