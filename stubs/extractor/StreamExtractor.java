// Stands in for media3's Extractor as the extractor-factory copy returns it.
package extractor;

public interface StreamExtractor {
}
