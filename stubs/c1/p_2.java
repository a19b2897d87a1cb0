// Stands in for media3-exoplayer-hls's HlsMultivariantPlaylist (the HLS module is not served): the
// playlist's tags b and its variants d.
package c1;

import java.util.List;

public final class p_2 {
    public final List<String> b;
    public final List<o_2> d;

    public p_2(List<String> tags, List<o_2> variants) {
        this.b = tags;
        this.d = variants;
    }
}
