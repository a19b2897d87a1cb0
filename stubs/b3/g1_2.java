// Stands in for media3-session's package-private MediaSessionLegacyStub as the connect callback copy
// reads it: the registry f, pending controllers g and their waiting listeners h, the session i, the
// handler l and the disconnect timeout s.
package b3;

import android.os.Handler;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class g1_2 {
    public final Object f;
    public final Set<Object> g = new HashSet<>();
    public final Map<Object, Object> h = new HashMap<>();
    public final m0_2 i;
    public final Handler l;
    public final long s;

    public g1_2(Object registry, m0_2 session, Handler handler, long disconnectTimeoutMs) {
        this.f = registry;
        this.i = session;
        this.l = handler;
        this.s = disconnectTimeoutMs;
    }
}
