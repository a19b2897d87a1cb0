// Stands in for media3's loader queue as the cancel copy drives it: its readiness, pending keys and
// timer.
package app.util;

import java.util.HashSet;
import java.util.Set;

public abstract class RequestQueue {
    public boolean ready;
    public final Set<String> pending = new HashSet<>();
    public Object timer;

    public abstract void scheduleAt(long timeMs);
}
