// Stands in for media3's SubtitleParser.Factory as the extractor copies call it, plus the cue
// encoding (media3's public CueEncoder) the subtitle copy uses.
package textformat;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CueEncoder;

import java.util.List;

import mediacommon.EngineHolder;

public abstract class TextParserFactory {
    public static byte[] encodeCues(List<Cue> cues, long durationUs) {
        return new CueEncoder().encode(cues, durationUs);
    }

    public abstract boolean supportsFormat(EngineHolder format);

    public abstract Object createParser(EngineHolder format);
}
