/*
 * Wraps another MediaItemFormatInfo and replaces only two answers: getAdaptiveFormats returns a
 * list supplied at construction, and getSubtitles returns null. Every other call, including calls
 * that change state, goes straight to the wrapped object. The delegate never sees the replacement
 * list, so anything it computes, such as the MPD stream or the DASH checks, reflects its own
 * formats and can disagree with getAdaptiveFormats.
 */
package dev.prilaria.tv.content.youtube;

import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo;
import com.dortevo.mediaserviceinterfaces.data.MediaItemStoryboard;

import io.reactivex.Observable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Format info with replaced adaptive formats and no subtitles; everything else is delegated. */
public final class FormatInfoDelegate implements MediaItemFormatInfo {
    /**
     * Stored as given; getAdaptiveFormats hands out this same list, so changes made by callers
     * show up here.
     */
    public final List adaptiveFormats;
    public final MediaItemFormatInfo delegate;

    /**
     * The constructor takes the delegate first and the list second.
     */
    public FormatInfoDelegate(MediaItemFormatInfo delegate, List adaptiveFormats) {
        this.adaptiveFormats = adaptiveFormats;
        this.delegate = delegate;
    }

    /**
     * Built by the delegate from its own formats, not from adaptiveFormats.
     */
    @Override
    public final Observable createMpdStreamObservable() {
        return delegate.createMpdStreamObservable();
    }

    /**
     * Always the replacement list, never the delegate's, even when the replacement is empty.
     */
    @Override
    public final List getAdaptiveFormats() {
        return adaptiveFormats;
    }

    /**
     * Answers from the delegate's state, so it may be true while the replacement list is empty, or
     * the reverse.
     */
    @Override
    public final boolean containsDashFormats() {
        return delegate.containsDashFormats();
    }

    @Override
    public final boolean containsDashUrl() {
        return delegate.containsDashUrl();
    }

    @Override
    public final boolean containsHlsUrl() {
        return delegate.containsHlsUrl();
    }

    @Override
    public final boolean containsMedia() {
        return delegate.containsMedia();
    }

    @Override
    public final boolean containsSabrFormats() {
        return delegate.containsSabrFormats();
    }

    @Override
    public final boolean containsUrlFormats() {
        return delegate.containsUrlFormats();
    }

    /**
     * Like the observable version, this stream comes only from the delegate's data.
     */
    @Override
    public final InputStream createMpdStream() {
        return delegate.createMpdStream();
    }

    @Override
    public final MediaItemStoryboard createStoryboard() {
        return delegate.createStoryboard();
    }

    @Override
    public final List createUrlList() {
        return delegate.createUrlList();
    }

    @Override
    public final String getAuthor() {
        return delegate.getAuthor();
    }

    @Override
    public final String getChannelId() {
        return delegate.getChannelId();
    }

    @Override
    public final String getClickTrackingParams() {
        return delegate.getClickTrackingParams();
    }

    @Override
    public final MediaItemFormatInfo.ClientInfo getClientInfo() {
        return delegate.getClientInfo();
    }

    @Override
    public final String getDashManifestUrl() {
        return delegate.getDashManifestUrl();
    }

    @Override
    public final String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public final String getEventId() {
        return delegate.getEventId();
    }

    @Override
    public final String getHlsManifestUrl() {
        return delegate.getHlsManifestUrl();
    }

    @Override
    public final String getLengthSeconds() {
        return delegate.getLengthSeconds();
    }

    @Override
    public final String getOfParam() {
        return delegate.getOfParam();
    }

    @Override
    public final String getPaidContentText() {
        return delegate.getPaidContentText();
    }

    @Override
    public final String getPlayabilityReason() {
        return delegate.getPlayabilityReason();
    }

    @Override
    public final String getPoToken() {
        return delegate.getPoToken();
    }

    @Override
    public final int getSegmentDurationUs() {
        return delegate.getSegmentDurationUs();
    }

    @Override
    public final String getServerAbrStreamingUrl() {
        return delegate.getServerAbrStreamingUrl();
    }

    @Override
    public final int getStartSegmentNum() {
        return delegate.getStartSegmentNum();
    }

    @Override
    public final long getStartTimeMs() {
        return delegate.getStartTimeMs();
    }

    @Override
    public final String getStartTimestamp() {
        return delegate.getStartTimestamp();
    }

    /**
     * Null rather than an empty list, so callers must check before iterating.
     */
    @Override
    public final List getSubtitles() {
        return null;
    }

    @Override
    public final String getTitle() {
        return delegate.getTitle();
    }

    @Override
    public final String getUploadDate() {
        return delegate.getUploadDate();
    }

    /**
     * URL formats are not replaced; only the adaptive list is.
     */
    @Override
    public final List getUrlFormats() {
        return delegate.getUrlFormats();
    }

    @Override
    public final String getVideoId() {
        return delegate.getVideoId();
    }

    @Override
    public final String getVideoPlaybackUstreamerConfig() {
        return delegate.getVideoPlaybackUstreamerConfig();
    }

    @Override
    public final String getViewCount() {
        return delegate.getViewCount();
    }

    @Override
    public final String getVisitorCookie() {
        return delegate.getVisitorCookie();
    }

    @Override
    public final String getVisitorMonitoringData() {
        return delegate.getVisitorMonitoringData();
    }

    @Override
    public final float getVolumeLevel() {
        return delegate.getVolumeLevel();
    }

    @Override
    public final boolean hasExtendedHlsFormats() {
        return delegate.hasExtendedHlsFormats();
    }

    /**
     * LoadCallable chooses whether to take the lock from isAuth and isSynced, so through this
     * wrapper that choice follows the delegate.
     */
    @Override
    public final boolean isAuth() {
        return delegate.isAuth();
    }

    /**
     * Cache freshness is judged by the delegate alone.
     */
    @Override
    public final boolean isCacheActual() {
        return delegate.isCacheActual();
    }

    @Override
    public final boolean isLive() {
        return delegate.isLive();
    }

    @Override
    public final boolean isLiveContent() {
        return delegate.isLiveContent();
    }

    @Override
    public final boolean isLiveDvrEnabled() {
        return delegate.isLiveDvrEnabled();
    }

    @Override
    public final boolean isStreamSeekable() {
        return delegate.isStreamSeekable();
    }

    @Override
    public final boolean isSynced() {
        return delegate.isSynced();
    }

    @Override
    public final boolean isUnknownError() {
        return delegate.isUnknownError();
    }

    @Override
    public final boolean isUnplayable() {
        return delegate.isUnplayable();
    }

    /**
     * Writes through to the wrapped object, which anyone else holding it shares;
     * getClickTrackingParams then reads the new value back from it.
     */
    @Override
    public final void setClickTrackingParams(String str) {
        delegate.setClickTrackingParams(str);
    }

    /**
     * Syncs only the delegate; the replacement list and the null subtitles stay as they are.
     */
    @Override
    public final void sync(MediaItemFormatInfo mediaItemFormatInfo) {
        delegate.sync(mediaItemFormatInfo);
    }
}
