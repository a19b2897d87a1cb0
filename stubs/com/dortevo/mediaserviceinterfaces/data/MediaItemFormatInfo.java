/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces.data;

import io.reactivex.Observable;
import java.io.InputStream;
import java.util.List;

/** The player answer of one video for one client: streams, captions, manifests and state. */
public interface MediaItemFormatInfo {
    /** The client that asked. */
    interface ClientInfo {
        String getClientName();
    }

    List<MediaFormat> getAdaptiveFormats();

    List<MediaFormat> getUrlFormats();

    List<MediaSubtitle> getSubtitles();

    boolean containsDashFormats();

    boolean containsDashUrl();

    boolean containsHlsUrl();

    boolean containsMedia();

    boolean containsSabrFormats();

    boolean containsUrlFormats();

    boolean hasExtendedHlsFormats();

    InputStream createMpdStream();

    Observable<InputStream> createMpdStreamObservable();

    MediaItemStoryboard createStoryboard();

    List<String> createUrlList();

    String getVideoId();

    String getTitle();

    String getAuthor();

    String getChannelId();

    String getDescription();

    String getViewCount();

    String getLengthSeconds();

    String getUploadDate();

    String getClickTrackingParams();

    void setClickTrackingParams(String clickTrackingParams);

    ClientInfo getClientInfo();

    String getDashManifestUrl();

    String getHlsManifestUrl();

    String getServerAbrStreamingUrl();

    String getVideoPlaybackUstreamerConfig();

    String getEventId();

    String getVisitorMonitoringData();

    String getVisitorCookie();

    String getOfParam();

    String getPaidContentText();

    String getPlayabilityReason();

    String getPoToken();

    int getSegmentDurationUs();

    int getStartSegmentNum();

    long getStartTimeMs();

    String getStartTimestamp();

    float getVolumeLevel();

    boolean isAuth();

    boolean isCacheActual();

    boolean isLive();

    boolean isLiveContent();

    boolean isLiveDvrEnabled();

    boolean isStreamSeekable();

    boolean isSynced();

    boolean isUnknownError();

    boolean isUnplayable();

    /** Takes the signed-in answer's tracking values into this one. */
    void sync(MediaItemFormatInfo other);
}
