/*
 * A quality preview in progress: the standby session whose player loads the better stream.
 * TitledPeriod is the preview while it loads, TimedPeriod once it is aligned to a switch point.
 */
package dev.prilaria.tv.player;

public class BasePeriod {
    public final StandbyStreamSession owner;

    public BasePeriod(StandbyStreamSession owner) {
        this.owner = owner;
    }

    /** QualitySwitcher's name for owner. */
    public final StandbyStreamSession getItem() {
        return owner;
    }
}
