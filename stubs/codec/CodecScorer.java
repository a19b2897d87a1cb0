// Stands in for media3's MediaCodecUtil.ScoreProvider (private there): scores a codec candidate.
package codec;

public interface CodecScorer {
    int score(Object candidate);
}
