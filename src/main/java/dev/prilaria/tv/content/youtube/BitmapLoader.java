/*
 * Looks up a bitmap by URL in the bitmapCache of the given ImageLoader and returns a hit at once.
 * On a miss it asks fetchBitmap for it, passing the useCache flag through, prepares the result for
 * drawing and stores it in the same cache under the URL.
 */
package dev.prilaria.tv.content.youtube;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.Callable;

/**
 * Callable that returns a bitmap from the memory cache, or loads it and stores it in the cache before returning it.
 */
public final class BitmapLoader implements Callable<Bitmap> {
    public final ImageLoader imageSource;
    public final String url;
    public final boolean useCache;

    public BitmapLoader(ImageLoader imageSource, String url, boolean useCache) {
        this.imageSource = imageSource;
        this.url = url;
        this.useCache = useCache;
    }

    @Override
    public final Bitmap call() {
        ImageLoader source = imageSource;
        boolean cache = useCache;
        LruCache<String, Bitmap> memoryCache = source.getBitmapCache();
        String key = url;
        Bitmap fromCache = memoryCache.get(key);
        if (fromCache != null) {
            return fromCache;
        }

        // A failed load is treated as no bitmap.
        Object loaded;
        try {
            loaded = source.fetchBitmap(key, cache);
        } catch (Throwable e) {
            loaded = null;
        }
        // A failure becomes null, and a null result is returned without being put in
        // the cache, so the next call for that URL fetches again.
        Bitmap fetched = (Bitmap) loaded;
        if (fetched != null) {
            fetched.prepareToDraw();
            memoryCache.put(key, fetched);
        }
        return fetched;
    }
}
