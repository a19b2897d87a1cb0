// Stands in for media3's loudness listener that hands each codec update on unchanged.
package e1;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;

public final class h_2 implements LoudnessCodecController.OnLoudnessCodecUpdateListener {
    public final Object owner;

    public h_2(Object owner) {
        this.owner = owner;
    }

    @Override
    public Bundle onLoudnessCodecUpdate(MediaCodec codec, Bundle parameters) {
        return parameters;
    }
}
