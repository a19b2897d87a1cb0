// Stands in for media3-exoplayer-hls's HlsPlaylistParserFactory (the HLS module is not served): q
// makes a media playlist parser, x a multivariant playlist parser.
package c1;

public interface t_2 {
    m1.r_2 q(p_2 multivariantPlaylist, m_2 previousMediaPlaylist);

    m1.r_2 x();
}
