// Stands in for Cronet's UrlResponseInfo (Cronet is not served): the URL and status of a response.
package w8;

public class o_2 {
    public final String url;
    public final int httpStatusCode;

    public o_2(String url, int httpStatusCode) {
        this.url = url;
        this.httpStatusCode = httpStatusCode;
    }
}
