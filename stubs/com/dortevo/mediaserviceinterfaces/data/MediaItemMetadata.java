/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces.data;

import java.util.List;

/** The watch page of one video. */
public interface MediaItemMetadata {
    int LIKE_STATUS_INDIFFERENT = 0;
    int LIKE_STATUS_LIKE = 1;
    int LIKE_STATUS_DISLIKE = 2;

    interface Chapter {
        String getTitle();

        long getStartTimeMs();
    }

    String getTitle();

    String getAuthor();

    String getAuthorImageUrl();

    String getChannelId();

    String getDescription();

    String getPublishedDate();

    String getViewCount();

    String getLikeCount();

    int getLikeStatus();

    boolean isLive();

    long getDurationMs();

    List<Chapter> getChapters();

    List<MediaGroup> getSuggestions();

    String getCommentsKey();

    String getLiveChatKey();
}
