// Stands in for media3's SynchronousMediaCodecAdapter: a started codec and the owner it reports to.
package app.codec;

import android.media.MediaCodec;

public final class CandidateLookup implements app.mediacodec.CodecInstance {
    public final MediaCodec codec;
    public final Object owner;

    public CandidateLookup(MediaCodec codec, Object owner) {
        this.codec = codec;
        this.owner = owner;
    }

    @Override
    public MediaCodec getCodec() {
        return codec;
    }
}
