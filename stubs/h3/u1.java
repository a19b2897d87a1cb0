// Stands in for the shortened LruCache androidx.core's TypefaceCompat keeps loaded fonts in: f gets,
// j puts.
package h3;

import android.graphics.Typeface;
import android.util.LruCache;

public final class u1 extends LruCache<String, Typeface> {
    public u1(int maxSize) {
        super(maxSize);
    }

    public Typeface f(String key) {
        return get(key);
    }

    public Typeface j(String key, Typeface value) {
        return put(key, value);
    }
}
