// Stands in for media3's ExtractorsFactory as MultiTypeCallback implements it, under the setter
// names the copy uses.
package extractor;

import android.net.Uri;

import java.util.Map;

import textformat.TextParserFactory;

public interface ExtractorSetFactory {
    StreamExtractor[] createExtractors(Uri uri, Map<?, ?> responseHeaders);

    ExtractorSetFactory setTranscodingEnabled(boolean enabled);

    ExtractorSetFactory setParserFactory(TextParserFactory factory);

    ExtractorSetFactory setFlags(int flags);
}
