/*
 * The content source the pages load from: channels, videos and search pages, each load returning
 * a handle that cancels it, plus the shared client and stream prefetches.
 */
package dev.prilaria.tv.content;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface LoadState {
    CancelableJob loadChannel(String channelId, Function1<Object, Unit> done);

    CancelableJob loadVideo(String videoId, Function1<Object, Unit> done);

    Object client();

    void prefetch(Video video, FocusMode mode);

    CancelableJob searchChannels(String query, String after, Function1<Object, Unit> done);
}
