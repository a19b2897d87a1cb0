// Stands in for the shortened runnables the library copies post to a handler; kind 21 hands a loaded
// typeface (b) to its font callback (a), kind 7 a new video size (b) to a video renderer listener (a).
package h1;

import android.graphics.Typeface;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class i0_2 implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public i0_2(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
        if (kind == 21) {
            ((l2.e) a).onFontRetrieved((Typeface) b);
        } else if (kind == 7) {
            ((VideoRendererEventListener) a).onVideoSizeChanged((VideoSize) b);
        }
    }
}
