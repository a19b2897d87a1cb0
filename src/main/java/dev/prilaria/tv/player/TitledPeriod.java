/*
 * BasePeriod subtype carrying a string id and a duration in microseconds, both fixed at
 * construction.
 */
package dev.prilaria.tv.player;

/** {@link BasePeriod} identified by a string id. */
public final class TitledPeriod extends BasePeriod {
    public final String id;
    public final long durationUs;

    public TitledPeriod(StandbyStreamSession timeline, String id, long durationUs) {
        super(timeline);
        this.id = id;
        this.durationUs = durationUs;
    }

    /** QualitySwitcher's names: the quality key the preview was started for, and its deadline. */
    public String getQualityKey() {
        return id;
    }

    public long getDeadline() {
        return durationUs;
    }
}
