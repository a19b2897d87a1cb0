// Stands in for the Cronet okhttp interceptor's internal request map (Cronet is not served): each
// okhttp call maps to the Cronet request that carries it.
package f4;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class c_2 {
    public final Map<okhttp3.Call, org.chromium.net.impl.CronetUrlRequest> l = new ConcurrentHashMap<>();
}
