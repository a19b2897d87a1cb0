// Stands in for media3's SubtitleExtractor as MultiTypeCallback's cue consumer fills it: the
// stored samples, the seek time, and the samples written out since.
package subtitle;

import java.util.ArrayList;
import java.util.List;

import extractor.StreamExtractor;

public class ChunkSinkHolder implements StreamExtractor {
    public final Object parser;
    public final Object format;
    public final List<ChunkGroup> samples = new ArrayList<>();
    public final List<ChunkGroup> written = new ArrayList<>();
    public long seekTimeUs = -9223372036854775807L;

    public ChunkSinkHolder(Object parser, Object format) {
        this.parser = parser;
        this.format = format;
    }

    public void writeSample(ChunkGroup sample) {
        written.add(sample);
    }
}
