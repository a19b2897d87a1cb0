// Stands in for media3's CryptoInfo as the codec copy reads it: the platform crypto info.
package app.codec;

import android.media.MediaCodec;

public final class CryptoInfo {
    public final MediaCodec.CryptoInfo platformInfo = new MediaCodec.CryptoInfo();
}
