// Stands in for Cronet's internal request class (Cronet is not served): c cancels the request; the
// redirect copy in DeferredTask checks the calling thread (d()), takes the adapter lock f, checks
// whether the request is done (h()), marks it waiting on the redirect (d), calls the callback j,
// and reports a callback failure through b, which cancels the request.
package org.chromium.net.impl;

public class CronetUrlRequest {
    public volatile boolean cancelled;
    public final Object f = new Object();
    public boolean d;
    public RedirectCallback j;

    public void c() {
        cancelled = true;
    }

    public void d() {
    }

    public boolean h() {
        return cancelled;
    }

    public static void b(CronetUrlRequest request, Exception error) {
        request.c();
    }

    /** Cronet's UrlRequest.Callback as the redirect copy calls it (onRedirectReceived). */
    public interface RedirectCallback {
        void i(CronetUrlRequest request, w8.o_2 info, String newLocationUrl) throws Exception;
    }
}
