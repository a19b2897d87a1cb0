// Stands in for media3's MediaCodecAdapter as the codec factory copy returns it.
package app.mediacodec;

import android.media.MediaCodec;

public interface CodecInstance {
    MediaCodec getCodec();
}
