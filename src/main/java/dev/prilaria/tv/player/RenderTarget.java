/*
 * Immutable triple of an o0.r1_2, an int index and a VideoQuality, all set only by the
 * constructor.
 */
package dev.prilaria.tv.player;

public final class RenderTarget {
    public final o0.r1_2 renderer;
    public final int index;
    public final VideoQuality format;

    public RenderTarget(o0.r1_2 renderer, int index, VideoQuality format) {
        this.renderer = renderer;
        this.index = index;
        this.format = format;
    }
}
