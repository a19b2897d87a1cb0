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
    public static final Map<String, String> HEADERS = kotlin.collections.MapsKt.mapOf(
        new kotlin.Pair<>("Cache-Control", "no-cache, no-store")
    );
}
