// Stands in for media3's runnable that tells a video renderer listener its decoder was disabled
// (kind 1).
package p1;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class e0_2 implements Runnable {
    public final Object listener;
    public final DecoderCounters counters;
    public final int kind;

    public e0_2(Object listener, DecoderCounters counters, int kind) {
        this.listener = listener;
        this.counters = counters;
        this.kind = kind;
    }

    @Override
    public void run() {
        counters.ensureUpdated();
        ((VideoRendererEventListener) listener).onVideoDisabled(counters);
    }
}
