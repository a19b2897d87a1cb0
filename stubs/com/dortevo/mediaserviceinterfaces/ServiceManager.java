/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.mediaserviceinterfaces;

/** Hands out the services the app uses. */
public interface ServiceManager {
    ContentService getContentService();

    MediaItemService getMediaItemService();

    SignInService getSignInService();

    /** Loads what the services need before the first request (the visitor id). */
    void warmUpCacheIfNeeded();
}
