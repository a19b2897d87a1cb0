// Stands in for media3-session's package-private SequencedFutureManager: lock a, pending futures c
// by sequence number, released flag d.
package b3;

import java.util.HashMap;
import java.util.Map;

public final class v2_2 {
    public final Object a = new Object();
    public final Map<Integer, Object> c = new HashMap<>();
    public boolean d;
}
