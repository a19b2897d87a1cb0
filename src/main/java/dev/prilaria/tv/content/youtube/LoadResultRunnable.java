/*
 * Holds a finished load and its target, and decides only when run whether to deliver it.
 */
package dev.prilaria.tv.content.youtube;

import dev.prilaria.tv.content.CacheEntry2;
import app.errors.ResultFactory;

/** Delivers the result if the account is still current, otherwise a sign-in failure. */
public final class LoadResultRunnable implements Runnable {

    public final YouTubeStreamSource loader;
    public final LookupOwner request;
    public final CacheEntry2 callback;
    public final Object result;
    public final boolean fromCache;

    public LoadResultRunnable(YouTubeStreamSource loader, LookupOwner request, CacheEntry2 callback, Object result, boolean fromCache) {
        this.loader    = loader;
        this.request   = request;
        this.callback  = callback;
        this.result    = result;
        this.fromCache = fromCache;
    }

    @Override
    public final void run() {
        // The account check happens at run time, so an account switch between scheduling and
        // running turns even a good result into a sign-in failure.
        if (loader.isAccountCurrent(request)) {
            callback.completeBoxed(result, fromCache);
            return;
        }
        // fromCache is passed as false here, whatever the stored flag was.
        callback.completeBoxed(ResultFactory.failure(YouTubeStreamSource.signInRequiredError()), false);
    }
}
