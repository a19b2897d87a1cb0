/*
 * Looks up a bitmap by URL in the bitmapCache of the given ImageLoader2 and returns a hit at once.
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
    public final ImageLoader2 imageSource;
    public final String url;
    public final boolean useCache;

    public BitmapLoader(ImageLoader2 imageSource, String url, boolean useCache) {
        this.imageSource = imageSource;
        this.url = url;
        this.useCache = useCache;
    }

    @Override
    public final Bitmap call() {
        ImageLoader2 source = imageSource;
        boolean cache = useCache;
        LruCache<String, Bitmap> memoryCache = source.bitmapCache;
        String key = url;
        Bitmap fromCache = memoryCache.get(key);
        if (fromCache != null) {
            return fromCache;
        }

        // A failed load is turned into a failure value and treated as no bitmap.
        Object loaded;
        try {
            loaded = source.fetchBitmap(key, cache);
        } catch (Throwable e) {
            loaded = x8.a_2.k(e);
        }
        // A value of type r6.e becomes null, and a null result is returned without being put in
        // the cache, so the next call for that URL fetches again.
        Bitmap fetched = (Bitmap) (loaded instanceof r6.e ? null : loaded);
        if (fetched != null) {
            fetched.prepareToDraw();
            memoryCache.put(key, fetched);
        }
        return fetched;
    }
}
