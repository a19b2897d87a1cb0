// Stands in for media3's internal vsync sampler: it posts itself to the choreographer a on each frame.
package p1;

import android.view.Choreographer;

public class z_2 implements Choreographer.VsyncCallback {
    public Choreographer a;
    public long lastFrameNanos;

    @Override
    public void onVsync(Choreographer.FrameData data) {
        lastFrameNanos = data.getFrameTimeNanos();
    }
}
