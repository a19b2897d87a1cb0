// Stands in for a media3 internal timer: d0_2 counts time, n_3.k is the renderer it flags.
package x0;

public class k0_2 {
    public long d0_2;
    public final Owner n_3 = new Owner();

    public static class Owner {
        public Object k;
    }
}
