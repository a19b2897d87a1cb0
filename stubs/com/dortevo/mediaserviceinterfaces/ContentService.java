/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces;

import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItem;
import io.reactivex.Observable;
import java.util.List;

/** Feeds, search, channels and group paging. */
public interface ContentService {
    Observable<List<String>> getSearchTagsObserve(String query);

    /** options: 512 and 1024 select the search kind asked for by the caller. */
    Observable<List<MediaGroup>> getSearchObserve(String query, int options);

    Observable<MediaGroup> getGroupObserve(MediaItem item);

    Observable<List<MediaGroup>> getChannelObserve(String channelId);

    /** Searches one channel's videos; both values come JSON-escaped, without quotes. */
    Observable<MediaGroup> getChannelSearchObserve(String escapedQuery, String escapedChannelId);

    MediaGroup continueGroup(MediaGroup group);

    Observable<MediaGroup> continueGroupObserve(MediaGroup group);

    Observable<List<MediaGroup>> getSportsObserve();

    Observable<List<MediaGroup>> getLiveObserve();

    Observable<List<MediaGroup>> getGamingObserve();

    Observable<List<MediaGroup>> getNewsObserve();

    Observable<List<MediaGroup>> getSubscriptionsObserve();

    MediaGroup getHistory();
}
