// Stands in for Cronet's internal request class (Cronet is not served): c cancels the request.
package org.chromium.net.impl;

public class CronetUrlRequest {
    public volatile boolean cancelled;

    public void c() {
        cancelled = true;
    }
}
