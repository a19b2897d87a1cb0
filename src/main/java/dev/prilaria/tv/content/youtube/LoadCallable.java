/*
 * Captures the arguments for one updateWatchTime2 call and replays them when the Callable runs,
 * returning Unit.
 */
package dev.prilaria.tv.content.youtube;

import com.dortevo.youtubeapi.service.data.YouTubeMediaItemFormatInfo;

import kotlin.Unit;
import dev.prilaria.tv.content.ContentException;

import java.util.concurrent.Callable;

/** Runs {@link YouTubeStreamSource#updateWatchTime2}, on the shared lock when the info is neither authorized nor synced. */
public final class LoadCallable implements Callable {

    public final YouTubeMediaItemFormatInfo info;
    public final YouTubeStreamSource loader;
    public final String    key;
    public final long      timestamp;
    public final int       mode;

    public LoadCallable(YouTubeMediaItemFormatInfo info, YouTubeStreamSource loader, int mode, String key, long timestamp) {
        this.info      = info;
        this.loader    = loader;
        this.mode      = mode;
        this.key       = key;
        this.timestamp = timestamp;
    }

    @Override
    public final Object call()
        throws ContentException
    {
        // Only calls whose info is neither authorized nor synced serialize on the shared lock, so
        // two such calls never overlap. Other calls skip the lock and may run alongside them. A
        // ContentException from either path propagates out of call.
        if (!info.isAuth() && !info.isSynced())
            synchronized (YouTubeStreamSource.lock) {
                loader.updateWatchTime2(info, mode, key, timestamp);
            }
        else
            loader.updateWatchTime2(info, mode, key, timestamp);
        return Unit.INSTANCE;
    }
}
