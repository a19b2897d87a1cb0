// Stands in for Cronet's UrlResponseInfo (the Cronet library is not served): status, headers and
// the negotiated protocol of a response.
package app.response;

import java.util.List;
import java.util.Map;

public final class ResponseInfo {
    public final int statusCode;
    public final String statusText;
    public final String negotiatedProtocol;
    public final HeaderBlock headerBlock;
    private final Map<String, List<String>> headers;

    public ResponseInfo(int statusCode, String statusText, String negotiatedProtocol,
            Map<String, List<String>> headers, List<Map.Entry<String, String>> headerList) {
        this.statusCode = statusCode;
        this.statusText = statusText;
        this.negotiatedProtocol = negotiatedProtocol;
        this.headers = headers;
        this.headerBlock = new HeaderBlock(headerList);
    }

    /**
     * Returns the map as given, unchecked against headerBlock; Cronet derives its header map from
     * the header list.
     */
    public Map<String, List<String>> headerMap() {
        return headers;
    }

    public static final class HeaderBlock {
        public final List<Map.Entry<String, String>> headerList;

        public HeaderBlock(List<Map.Entry<String, String>> headerList) {
            this.headerList = headerList;
        }
    }
}
