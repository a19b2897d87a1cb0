// Stands in for media3's MediaCodecInfo as the codec-scoring copy asks it: MIME type, and whether a
// format is supported and functional.
package codec;

import android.content.Context;

import mediacommon.EngineHolder;

public abstract class CandidateInfo {
    public final String mimeType;

    protected CandidateInfo(String mimeType) {
        this.mimeType = mimeType;
    }

    public abstract boolean isFormatSupported(Context context, EngineHolder format, boolean strict);

    public abstract boolean isFormatFunctional(EngineHolder format);
}
