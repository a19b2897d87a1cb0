// Stands in for media3-exoplayer-hls's HlsMultivariantPlaylist.Variant (the HLS module is not
// served): b is the variant's format.
package c1;

import androidx.media3.common.Format;

public final class o_2 {
    public final Format b;

    public o_2(Format format) {
        this.b = format;
    }
}
