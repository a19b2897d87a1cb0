/*
 * Immutable pair of millisecond times with value equality and a matching hash.
 */
package dev.prilaria.tv.player;

/** Stream and media stage times in milliseconds. */
public final class StagePosition {
    public final long streamMs;
    public final long mediaMs;

    public StagePosition(long streamMs, long mediaMs) {
        this.streamMs = streamMs;
        this.mediaMs = mediaMs;
    }

    @Override
    public final int hashCode() {
        long s = streamMs;
        long m = mediaMs;
        // Each long is folded to an int by xoring its high and low halves, as Long.hashCode does;
        // for example, (1, 2) gives 1*31 + 2 = 33.
        return ((int) (s ^ (s >>> 32))) * 31 + ((int) (m ^ (m >>> 32)));
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StagePosition)) return false;
        StagePosition s = (StagePosition) other;
        if (streamMs != s.streamMs) return false;
        // Both times must match, the same fields the hash uses.
        return mediaMs == s.mediaMs;
    }

    @Override
    public final String toString() {
        return "Stages(streamMs=" + streamMs + ", mediaMs=" + mediaMs + ")";
    }
}
