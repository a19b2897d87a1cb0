// Stands in for the private fields of media3's DefaultPreloadManager that its release reads: l.k
// holds the renderers, m and n are released after them.
package j1;

public class k_2 {
    public final Renderers l = new Renderers();
    public Releasable m;
    public Closable n;

    public static class Renderers {
        public Object k = new androidx.media3.exoplayer.Renderer[0];
    }

    public interface Releasable {
        void g();
    }

    public interface Closable {
        void c();
    }
}
