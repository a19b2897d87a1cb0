// Stands in for media3's DefaultExtractorsFactory as MultiTypeCallback's subtitle branch reads it:
// the subtitle parser factory it holds.
package mediasource;

import textformat.TextParserFactory;

public class ExtractorProvider {
    public final TextParserFactory parserFactory;

    public ExtractorProvider(TextParserFactory parserFactory) {
        this.parserFactory = parserFactory;
    }
}
