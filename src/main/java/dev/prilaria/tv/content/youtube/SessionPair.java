/*
 * Immutable holder set once in the constructor, which takes the lookup first and the timing
 * second.
 */
package dev.prilaria.tv.content.youtube;

import dev.prilaria.tv.content.StreamTiming;
import lookup.CandidateLookup;

/** Pairs a {@link CandidateLookup} with a {@link StreamTiming}. */
public final class SessionPair {
    public final StreamTiming listener;
    public final CandidateLookup session;

    public SessionPair(CandidateLookup session, StreamTiming listener) {
        this.session = session;
        this.listener = listener;
    }

    // The names the stream source reads a lookup result by.
    public CandidateLookup getCandidate() { return session; }

    public StreamTiming getTimings() { return listener; }

}
