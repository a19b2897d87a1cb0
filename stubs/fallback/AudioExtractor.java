// Stands in for media3's UnknownSubtitlesExtractor as the extractor copy builds it for a format its
// parser factory does not support.
package fallback;

import extractor.StreamExtractor;
import mediacommon.EngineHolder;

public class AudioExtractor implements StreamExtractor {
    public final EngineHolder format;

    public AudioExtractor(EngineHolder format) {
        this.format = format;
    }
}
