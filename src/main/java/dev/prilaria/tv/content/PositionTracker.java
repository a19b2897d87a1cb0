/*
 * Holds a position in microseconds, a timeline and a pending period, and builds p0.k_2 snapshots
 * from itself.
 */
package dev.prilaria.tv.content;

import androidx.media3.common.Timeline;

public final class PositionTracker {
    public long positionUs;
    public Object timeline;
    public Object pendingPeriod;

    public PositionTracker() {
        this.positionUs = 0L;
        this.timeline = Timeline.EMPTY;
        this.pendingPeriod = null;
    }

    public p0.k_2 snapshot() {
        if (!((Timeline)this.timeline).isEmpty()) {
            final Object pendingPeriod = this.pendingPeriod;
            if (pendingPeriod != null) {
                t4.a_2.i(((Timeline)this.timeline).getIndexOfPeriod(pendingPeriod) != -1);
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
