// Stands in for media3-exoplayer-hls's HlsManifest (the HLS module is not served): a is the
// multivariant playlist.
package b1;

public final class l_2 {
    public final c1.p_2 a;

    public l_2(c1.p_2 multivariantPlaylist) {
        this.a = multivariantPlaylist;
    }
}
