/*
 * Exposes one static header map, holding a single Cache-Control entry, which is set once when the
 * class loads.
 */
package dev.prilaria.tv.player;

import java.util.Map;

/**
 * Request headers that turn off HTTP caching.
 */
public abstract class NoCacheHeaders {
    public static final Map<String, String> HEADERS = s6.u_2.w(
        new r6.d_2("Cache-Control", "no-cache, no-store")
    );
}
