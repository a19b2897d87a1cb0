// Stands in for a deferred load as the dispatch copy runs it: key, loader, pending and forced flags.
package app.cache;

import android.net.Uri;

public abstract class LoadTask {
    public Object key;
    public Loader loader;
    public boolean pending;
    public boolean forced;

    public abstract void load(Uri uri);

    public static class Loader {
        public Object currentKey;
    }
}
