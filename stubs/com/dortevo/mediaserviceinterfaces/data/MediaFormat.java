/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces.data;

/** One stream of a player answer. */
public interface MediaFormat {
    int FORMAT_TYPE_REGULAR = 0;
    int FORMAT_TYPE_DASH = 1;

    String getUrl();

    String getMimeType();

    String getITag();

    String getBitrate();

    String getLanguage();

    /** 0 for a regular stream, 1 for one read as DASH segments. */
    int getFormatType();

    boolean isOtf();

    int getWidth();

    int getHeight();

    String getFps();

    String getQualityLabel();

    String getContentLength();

    String getInitRange();

    String getIndexRange();

    String getAudioSamplingRate();

    String getApproxDurationMs();
}
