/*
 * Immutable triple of a media3 Tracks.Group, an int index and a VideoQuality, all set only by the
 * constructor.
 */
package dev.prilaria.tv.player;

public final class RenderTarget {
    public final androidx.media3.common.Tracks.Group renderer;
    public final int index;
    public final VideoQuality format;

    public RenderTarget(androidx.media3.common.Tracks.Group renderer, int index, VideoQuality format) {
        this.renderer = renderer;
        this.index = index;
        this.format = format;
    }
}
