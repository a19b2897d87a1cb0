// Stands in for okhttp's internal Http2Connection as TimeoutTask's stream-timeout copy reads it:
// the degraded-ping counters (w pongs received, v_3 pings sent, x the pong deadline), the writer
// executor r, the connection name n, and H (writeSynResetLater), which queues a stream reset.
package h8;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class s_2 {
    public long w;
    public long v_3;
    public long x;
    public final Executor r = Executors.newSingleThreadExecutor();
    public final Object n;
    public final Map<Integer, Integer> resets = new ConcurrentHashMap<>();

    public s_2(Object name) {
        this.n = name;
    }

    public void H(int streamId, int errorCode) {
        r.execute(() -> resets.put(streamId, errorCode));
    }

    /** Counts the degraded ping as sent; its pong counts once received. */
    public synchronized void writePing() {
        w++;
    }
}
