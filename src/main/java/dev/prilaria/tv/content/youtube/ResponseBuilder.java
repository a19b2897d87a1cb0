/*
 * Bundles the Handler on which polls are posted, the executor that runs follow-up requests, and
 * four suppliers passed in by the caller; all are final and set once.
 */
package dev.prilaria.tv.content.youtube;

import android.os.Handler;

import dev.prilaria.tv.DispatchSupplier;
import dev.prilaria.tv.content.ContentException;
import dev.prilaria.tv.content.ErrorKind;
import okhttp3.MediaType;

/**
 * Shared dependencies for YouTube requests: a handler, a request executor and suppliers.
 */
public final class ResponseBuilder {

    /**
     * Parsed once at class load from "application/json; charset=utf-8"; an
     * IllegalArgumentException leaves it null.
     */
    public static final MediaType JSON_MEDIA_TYPE;

    public final Handler handler;
    public final app.dispatch.ComponentHolder requestExecutor;
    public final DispatchSupplier cache;
    public final DispatchSupplier preferences;
    public final DispatchSupplier clientProvider;
    public final DispatchSupplier idProvider;

    static {
        MediaType mediaType = null;
        try {
            mediaType = MediaType.get("application/json; charset=utf-8");
        } catch (IllegalArgumentException e) {}
        JSON_MEDIA_TYPE = mediaType;
    }

    public ResponseBuilder(
            Handler handler,
            app.dispatch.ComponentHolder requestExecutor,
            DispatchSupplier cache,
            DispatchSupplier preferences,
            DispatchSupplier clientProvider,
            DispatchSupplier idProvider
    ) {
        this.handler = handler;
        this.requestExecutor = requestExecutor;
        this.cache = cache;
        this.preferences = preferences;
        this.clientProvider = clientProvider;
        this.idProvider = idProvider;
    }

    /** The loader under the name the comment and chat actions run their work on. */
    public app.dispatch.ComponentHolder getExecutor() { return requestExecutor; }

    /**
     * Builds a new ContentException of kind UNAVAILABLE on each call, with the other constructor
     * arguments fixed.
     */
    public static final ContentException unavailableError(ResponseBuilder builder) {
        return new ContentException(ErrorKind.UNAVAILABLE, null, null, 6);
    }
}
