/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces.data;

import java.util.List;

/** A titled row of cards and the key of its next page. */
public interface MediaGroup {
    String getTitle();

    List<MediaItem> getMediaItems();

    String getNextPageKey();

    boolean isEmpty();
}
