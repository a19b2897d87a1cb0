/*
 * Mutable start and end positions with three constructors, each setting them differently.
 */
package dev.prilaria.tv.player;

/**
 * Pair of positions. The no-arg constructor marks both as unset
 * (-9223372036854775807); the int constructor leaves them at zero.
 */
public final class PositionRange {
    public long startUs;
    public long endUs;

    public PositionRange() {
        this.startUs = -9223372036854775807L;
        this.endUs = -9223372036854775807L;
    }

    public PositionRange(long start, long end) {
        this.startUs = start;
        this.endUs = end;
    }

    /**
     * The int argument is ignored, and both fields keep Java's default of 0.
     */
    public PositionRange(int unused) {
    }
}
