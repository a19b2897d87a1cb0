/*
 * Immutable group of four millisecond durations, compared and hashed field by field so that equal
 * plans match in sets and as map keys.
 */
package dev.prilaria.tv.player;

/** Buffer durations in milliseconds. */
public final class BufferPlan {
    public final int aheadMs;
    public final int backMs;
    public final int startMs;
    public final int rebufferMs;

    public BufferPlan(int aheadMs, int backMs, int startMs, int rebufferMs) {
        this.aheadMs = aheadMs;
        this.backMs = backMs;
        this.startMs = startMs;
        this.rebufferMs = rebufferMs;
    }

    @Override
    public final String toString() {
        return "BufferPlan(aheadMs=" + aheadMs + ", backMs="
                + backMs + ", startMs=" + startMs + ", rebufferMs="
                + rebufferMs + ")";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BufferPlan)) return false;
        BufferPlan p = (BufferPlan) other;
        // All four fields must match; equals agrees with hashCode because both use exactly these
        // fields.
        return aheadMs == p.aheadMs && backMs == p.backMs
                && startMs == p.startMs && rebufferMs == p.rebufferMs;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31; for example, (1, 2, 3, 4)
        // gives ((1*31+2)*31+3)*31+4 = 31810.
        int h = aheadMs;
        h = h * 31 + backMs;
        h = h * 31 + startMs;
        return h * 31 + rebufferMs;
    }
}
