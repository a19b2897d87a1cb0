// Stands in for media3's SubtitleExtractor.Sample (private there): a start time and encoded cues.
package subtitle;

public final class ChunkGroup {
    public final long timeUs;
    public final byte[] data;

    public ChunkGroup(long timeUs, byte[] data) {
        this.timeUs = timeUs;
        this.data = data;
    }
}
