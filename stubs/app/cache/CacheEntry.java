// Stands in for the download tracker copy's entry reload: it marks the entry for a forced reload.
package app.cache;

import java.util.Map;

public final class CacheEntry {
    private CacheEntry() {
    }

    @SuppressWarnings("unchecked")
    public static void reload(Object entry, String uri, boolean force) {
        if (entry instanceof Map) {
            ((Map<String, Object>) entry).put("reload", force);
        }
    }
}
