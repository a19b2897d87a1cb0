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
}
