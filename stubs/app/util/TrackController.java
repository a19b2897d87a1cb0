// Stands in for the media3 download tracker copy: its store of entries by URI.
package app.util;

import java.util.HashMap;
import java.util.Map;

public final class TrackController {
    public final Store store = new Store();

    public static final class Store {
        public final Map<String, Object> entries = new HashMap<>();
    }
}
