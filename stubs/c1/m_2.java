// Stands in for media3-exoplayer-hls's HlsMediaPlaylist (the HLS module is not served).
package c1;

public class m_2 {
}
