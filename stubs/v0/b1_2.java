// Stands in for media3's PlayerMessage internals: a is the target, c the type, d the payload; a(true)
// marks it delivered.
package v0;

import androidx.media3.exoplayer.ExoPlaybackException;

public class b1_2 {
    public Target a;
    public int c;
    public Object d;
    public boolean delivered;

    public synchronized void a(boolean processed) {
        delivered = processed;
    }

    public interface Target {
        void c(int type, Object payload) throws ExoPlaybackException;
    }
}
