// Stands in for media3-session's package-private SequencedFutureManager: lock a, pending futures c
// by sequence number, released flag d.
package b3;

import java.util.HashMap;
import java.util.Map;

public final class v2_2 {
    public final Object a = new Object();
    public final Map<Integer, u2_2> c = new HashMap<>();
    public boolean d;

    /** The lock under the name the dispatch copies read. */
    public Object getLock() {
        return a;
    }

    /** The pending futures under the name the dispatch copies read. */
    public Map<Integer, u2_2> getPending() {
        return c;
    }
}
