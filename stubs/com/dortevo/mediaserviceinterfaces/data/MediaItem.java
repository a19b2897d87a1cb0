/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces.data;

/** One card: a video, channel or playlist. */
public interface MediaItem {
    int TYPE_UNDEFINED = -1;
    int TYPE_VIDEO = 1;
    int TYPE_CHANNEL = 2;
    int TYPE_PLAYLIST = 3;

    /** Where "not interested in this channel" is sent. */
    interface FeedbackEndpoint {
        String getPanelId();

        String getParams();
    }

    int getType();

    String getVideoId();

    String getChannelId();

    String getPlaylistId();

    String getTitle();

    String getAuthor();

    CharSequence getSecondTitle();

    String getCardImageUrl();

    String getBadgeText();

    boolean isLive();

    boolean isShorts();

    long getDurationMs();

    int getPercentWatched();

    String getProductionDate();

    String getClickTrackingParams();

    String getFeedbackToken();

    String getFeedbackToken2();

    FeedbackEndpoint getFeedbackEndpoint();

    String getReloadPageKey();
}
