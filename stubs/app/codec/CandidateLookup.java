// Stands in for media3's SynchronousMediaCodecAdapter: a started codec and the owner it reports to;
// the relink copy also uses it as a java.util.regex.Pattern node with neighbours.
package app.codec;

import android.media.MediaCodec;

public final class CandidateLookup implements app.mediacodec.CodecInstance {
    public final MediaCodec codec;
    public final Object owner;
    public CandidateLookup next;
    public CandidateLookup prev;

    public CandidateLookup(MediaCodec codec, Object owner) {
        this.codec = codec;
        this.owner = owner;
    }

    @Override
    public MediaCodec getCodec() {
        return codec;
    }

    /** Links node in between this node and its next one. */
    public void insertAfter(Object item) {
        CandidateLookup node = (CandidateLookup) item;
        node.prev = this;
        node.next = next;
        if (next != null) {
            next.prev = node;
        }
        next = node;
    }
}
