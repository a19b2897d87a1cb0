/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces.data;

/** One caption track of a player answer. */
public interface MediaSubtitle {
    String getBaseUrl();

    String getName();

    String getLanguageCode();

    String getType();

    boolean isTranslatable();
}
