// Stands in for media3's MediaCodecUtil.getAlternativeCodecMimeType as the codec-scoring copy calls
// it with its own format type: the MIME type a decoder may also play the format under.
package codec;

import mediacommon.EngineHolder;

public final class CodecLookup {
    private CodecLookup() {
    }

    public static String alternativeMimeType(EngineHolder format) {
        if ("video/dolby-vision".equals(format.mimeType)) return "video/hevc";
        if ("audio/eac3-joc".equals(format.mimeType)) return "audio/eac3";
        return null;
    }
}
