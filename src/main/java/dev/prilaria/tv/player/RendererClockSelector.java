/*
 * Answers position and playback-parameter queries from either the standalone clock or one
 * registered renderer clock. c registers a renderer's clock, rejects a second distinct one, and
 * pushes the standalone clock's current parameters into the new clock. setPlaybackParameters writes parameters to
 * the renderer clock first and then copies what that clock reports into the standalone clock, so both
 * hold the same parameters. getPlaybackParameters reads from the renderer clock whenever one is registered, whatever
 * standaloneActive says.
 */
package dev.prilaria.tv.player;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.MediaClock;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.StandaloneMediaClock;
import java.util.HashSet;

/**
 * Media clock that follows an enabled renderer's clock and otherwise the
 * standalone clock. The second constructor reuses the same fields to hold
 * a queue, two strings and, when the second string is set, a set.
 */
public final class RendererClockSelector implements MediaClock {
    public final Object standaloneClock;
    public Object rendererClock;
    public Object lastFormat;
    public boolean standaloneActive;
    public boolean started;
    public final Object owner;

    /**
     * Starts with standaloneActive true, so getPositionUs and hasSkippedSilenceSinceLastCall read the standalone clock built from d.
     */
    public RendererClockSelector(v0.f0_2 owner, Clock d) {
        this.owner = owner;
        this.standaloneClock = new StandaloneMediaClock(d);
        this.standaloneActive = true;
    }

    @Override
    public long getPositionUs() {
        if (standaloneActive) {
            return ((StandaloneMediaClock) standaloneClock).getPositionUs();
        }
        // Requires a renderer clock to have been registered through c whenever standaloneActive is
        // false.
        MediaClock r = (MediaClock) rendererClock;
        return r.getPositionUs();
    }

    @Override
    public boolean hasSkippedSilenceSinceLastCall() {
        if (standaloneActive) {
            return false;
        }
        MediaClock r = (MediaClock) rendererClock;
        return r.hasSkippedSilenceSinceLastCall();
    }

    public void c(Renderer renderer) {
        try {
            MediaClock source = renderer.getMediaClock();
            // A renderer with no clock, or the one already registered, returns early, so repeated
            // calls for the same renderer change nothing.
            if (source == null || source == rendererClock) {
                return;
            }

            // Only one renderer may drive the clock at a time.
            if (rendererClock != null) {
                IllegalStateException cause = new IllegalStateException(
                    "Multiple renderer media clocks enabled.");
                // Raised inside the try, so it reaches the catch below and is rethrown as is.
                throw ExoPlaybackException.createForUnexpected(cause, 1000);
            }
            rendererClock = source;
            lastFormat = renderer;

            // Hand the current playback parameters to the new clock.
            StandaloneMediaClock s = (StandaloneMediaClock) standaloneClock;
            source.setPlaybackParameters(s.getPlaybackParameters());
        } catch (Throwable t) {
            // Every throwable, including the ExoPlaybackException above, is rethrown unchanged; the
            // RuntimeException return type only lets the throw statement compile.
            throw rethrow(t);
        }
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        MediaClock r = (MediaClock) rendererClock;
        if (r != null) {
            r.setPlaybackParameters(playbackParameters);
            // Reads back the renderer clock's parameters, so the standalone clock copies what the
            // renderer holds rather than the requested value.
            playbackParameters = ((MediaClock) rendererClock).getPlaybackParameters();
        }
        StandaloneMediaClock s = (StandaloneMediaClock) standaloneClock;
        s.setPlaybackParameters(playbackParameters);
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        MediaClock r = (MediaClock) rendererClock;
        if (r != null) {
            return r.getPlaybackParameters();
        }
        StandaloneMediaClock s = (StandaloneMediaClock) standaloneClock;
        return s.getPlaybackParameters();
    }

    /**
     * Here owner holds the key and lastFormat holds the tag, while rendererClock is a new HashSet
     * only when tag is non-null.
     */
    public RendererClockSelector(PlaybackQueue queue, String key, String tag) {
        this.standaloneClock = queue;
        this.owner = key;
        this.lastFormat = tag;
        rendererClock = tag != null ? new HashSet<>() : null;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged.
        throw (T) thrown;
    }
}
