/*
 * Immutable playback request whose constructor masks some arguments back to defaults before
 * storing them.
 */
package dev.prilaria.tv.player;

import dev.prilaria.tv.content.Video;
import dev.prilaria.tv.content.VideoDetails;

/**
 * Playback request for a queue. Bits 2, 4, 8 and 16 of {@code flags}
 * replace autoplay, start position, details and tag with their defaults.
 */
public final class BrowsePresenter {
    public final PlaybackQueue source;
    public final boolean autoplay;
    public final Long startMs;
    public final VideoDetails period;
    public final String tag;

    public BrowsePresenter(PlaybackQueue source, boolean autoplay, Long startMs, VideoDetails period, String tag, int flags) {
        // For example, flags 6 (2 | 4) forces autoplay to false and startMs to null, while details
        // and tag keep the values passed in; source and bit 1 are never masked.
        boolean ap = (flags & 2) != 0 ? false : autoplay;
        Long sm = (flags & 4) != 0 ? null : startMs;
        VideoDetails vd = (flags & 8) != 0 ? null : period;
        String st = (flags & 16) != 0 ? null : tag;
        this.source = source;
        this.autoplay = ap;
        this.startMs = sm;
        this.period = vd;
        this.tag = st;
    }

    /** A request for one video under [account]'s history, starting at resumeMs when given. */
    public static BrowsePresenter forVideo(Video video, String account, Long resumeMs) {
        return new BrowsePresenter(new PlaybackQueue(video), false, resumeMs, null, account, 0);
    }

    public static BrowsePresenter forVideo(Video video, String account) {
        return forVideo(video, account, null);
    }

    /* MainActivity's names for the fields: the queue, the history account (tag), the details
     * loaded ahead (period) and whether to ignore saved progress (autoplay). */
    public PlaybackQueue getItem() {
        return source;
    }

    public String getHistoryAccount() {
        return tag;
    }

    public VideoDetails getOrigin() {
        return period;
    }

    public boolean getOpenMode() {
        return autoplay;
    }
}
