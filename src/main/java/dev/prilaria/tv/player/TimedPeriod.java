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
    public final long windowStartMs;
    public long deadlineMs;
    public long lastUpdateMs;
    public long stallMs;
    public long retryCount;
    public long bufferedMs;
    public boolean ended;

    public TimedPeriod(StandbyStreamSession session, SessionChoices choices, long windowStartMs) {
        super(session);
        this.timeline = choices;
        this.windowStartMs = windowStartMs;
        // -1 marks values that are not known yet.
        this.lastPosition = -1;
        // For example, windowStartMs 5000 gives deadlineMs 25000.
        this.deadlineMs = windowStartMs + 20000L;
        this.lastUpdateMs = -1;
    }
}
