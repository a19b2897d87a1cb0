/*
 * Answers position and playback-parameter queries from either the standalone clock or one
 * registered renderer clock. c registers a renderer's clock, rejects a second distinct one, and
 * pushes the standalone clock's current parameters into the new clock. d writes parameters to the
 * renderer clock first and then copies what that clock reports into the standalone clock, so both
 * hold the same parameters. e reads from the renderer clock whenever one is registered, whatever
 * standaloneActive says.
 */
package dev.prilaria.tv.player;

import java.util.HashSet;

/**
 * Media clock that follows an enabled renderer's clock and otherwise the
 * standalone clock. The second constructor reuses the same fields to hold
 * a queue, two strings and, when the second string is set, a set.
 */
public final class RendererClockSelector implements v0.k0_2 {
    public final Object standaloneClock;
    public Object rendererClock;
    public Object lastFormat;
    public boolean standaloneActive;
    public boolean started;
    public final Object owner;

    /**
     * Starts with standaloneActive true, so a and b read the standalone clock built from d.
     */
    public RendererClockSelector(v0.f0_2 owner, r0.d0 d) {
        this.owner = owner;
        this.standaloneClock = new v0.j1_2(d);
        this.standaloneActive = true;
    }

    @Override
    public long a() {
        if (standaloneActive) {
            return ((v0.j1_2) standaloneClock).a();
        }
        // Requires a renderer clock to have been registered through c whenever standaloneActive is
        // false.
        v0.k0_2 r = (v0.k0_2) rendererClock;
        return r.a();
    }

    @Override
    public boolean b() {
        if (standaloneActive) {
            return false;
        }
        v0.k0_2 r = (v0.k0_2) rendererClock;
        return r.b();
    }

    public void c(v0.a_2 renderer) {
        try {
            v0.k0_2 source = renderer.i();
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
                throw new v0.k_2(2, cause, 1000);
            }
            rendererClock = source;
            lastFormat = renderer;

            // Hand the current playback parameters to the new clock.
            v0.j1_2 s = (v0.j1_2) standaloneClock;
            ((x0.o0_2) source).d(s.o);
        } catch (Throwable t) {
            // Every throwable, including the v0.k_2 above, is rethrown unchanged; the
            // RuntimeException return type only lets the throw statement compile.
            throw rethrow(t);
        }
    }

    @Override
    public void d(o0.v0_2 playbackParameters) {
        v0.k0_2 r = (v0.k0_2) rendererClock;
        if (r != null) {
            r.d(playbackParameters);
            // Reads back the renderer clock's parameters, so the standalone clock copies what the
            // renderer holds rather than the requested value.
            playbackParameters = ((v0.k0_2) rendererClock).e();
        }
        v0.j1_2 s = (v0.j1_2) standaloneClock;
        s.d(playbackParameters);
    }

    @Override
    public o0.v0_2 e() {
        v0.k0_2 r = (v0.k0_2) rendererClock;
        if (r != null) {
            return r.e();
        }
        v0.j1_2 s = (v0.j1_2) standaloneClock;
        return s.o;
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
