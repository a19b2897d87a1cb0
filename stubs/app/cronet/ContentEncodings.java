// Stands in for the Cronet-to-OkHttp content-encoding rules (the Cronet library is not served): the
// encodings Cronet decodes itself and the splitter of a Content-Encoding header.
package app.cronet;

import java.util.Set;
import java.util.regex.Pattern;

public final class ContentEncodings {
    public static final Set<String> decodable = Set.of("br", "deflate", "gzip", "x-gzip");
    public static final Pattern splitter = Pattern.compile("\\s*,\\s*");

    private ContentEncodings() {
    }
}
