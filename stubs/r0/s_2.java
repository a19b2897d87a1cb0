// Stands in for media3's internal network-type listener: a refers to the bandwidth meter, c reads
// the current network type.
package r0;

import java.lang.ref.WeakReference;

public class s_2 {
    public WeakReference<Object> a = new WeakReference<>(null);
    public NetworkType c;

    public interface NetworkType {
        int b();
    }
}
