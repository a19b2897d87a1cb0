// Stands in for media3's Format as the codec-scoring and extractor copies read it: its MIME type.
package mediacommon;

public class EngineHolder {
    public String mimeType;

    public EngineHolder() {
    }
}
