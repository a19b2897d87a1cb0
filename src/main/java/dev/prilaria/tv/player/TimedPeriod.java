/*
 * BasePeriod subtype that keeps its own SessionChoices along with mutable progress fields; only
 * the start time is fixed, and the counters start at 0 or -1.
 */
package dev.prilaria.tv.player;

/**
 * {@link BasePeriod} with a start time and a deadline 20 seconds after it.
 */
public final class TimedPeriod extends BasePeriod {
    public final SessionChoices timeline;
    public long lastPosition;
    public final long windowStartUs;
    public long deadlineMs;
    public long lastUpdateMs;
    public long stallMs;
    public long retryCount;
    public long bufferedMs;
    public boolean ended;

    public TimedPeriod(StandbyStreamSession timeline, SessionChoices timeline2, long windowStartUs) {
        super(timeline);
        this.timeline = timeline2;
        this.windowStartUs = windowStartUs;
        // -1 marks values that are not known yet.
        this.lastPosition = -1;
        // For example, windowStartUs 5000 gives deadlineMs 25000.
        this.deadlineMs = windowStartUs + 20000L;
        this.lastUpdateMs = -1;
    }
}
