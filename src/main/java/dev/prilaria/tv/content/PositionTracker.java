/*
 * Holds a position in microseconds, a timeline and a pending period, and builds p0.k_2 snapshots
 * from itself.
 */
package dev.prilaria.tv.content;

public final class PositionTracker {
    public long positionUs;
    public Object timeline;
    public Object pendingPeriod;

    public PositionTracker() {
        this.positionUs = 0L;
        this.timeline = o0.k1_2.a;
        this.pendingPeriod = null;
    }

    public p0.k_2 snapshot() {
        if (!((o0.k1_2)this.timeline).p()) {
            final Object pendingPeriod = this.pendingPeriod;
            if (pendingPeriod != null) {
                t4.a_2.i(((o0.k1_2)this.timeline).b(pendingPeriod) != -1);
            }
        }
        return new p0.k_2(this);
    }

    /**
     * Leaves every field at its Java default, so timeline is null and must be set before snapshot,
     * which casts and calls it.
     */
    public PositionTracker(int ignored) {}
}
