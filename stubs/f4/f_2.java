// Stands in for Cronet's UrlRequest.Callback (Cronet is not served): only its type is named, by the
// request-builder form of LoungeSession, which the app never builds.
package f4;

public abstract class f_2 {
}
