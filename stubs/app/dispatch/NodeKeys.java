// Stands in for media3's DefaultDrmSessionManager.PreacquiredSessionReference as the DRM copy reads
// it: its manager, key, acquired handle and cancelled flag.
package app.dispatch;

import android.os.Looper;
import java.util.Set;

public final class NodeKeys {
    public final Manager manager;
    public final Object key;
    public Object handle;
    public boolean cancelled;

    public NodeKeys(Manager manager, Object key) {
        this.manager = manager;
        this.key = key;
    }

    public interface Manager {
        int getMode();

        Looper getLooper();

        Set<NodeKeys> getWaiters();

        Object attach(Looper looper, Object key, app.engine.EngineHolder format, boolean shouldReleasePreacquiredSessionsBeforeRetrying);
    }
}
