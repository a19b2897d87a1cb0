// Stands in for Chromium's ProxyChangeListener (Chromium is not served): its looper and handler,
// and the proxy update a PROXY_CHANGE broadcast triggers.
package org.chromium.net;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ProxyChangeListener {
    public final Looper mLooper = Looper.getMainLooper();
    public final Handler mHandler = new Handler(mLooper);
    public Intent lastProxyIntent;

    public void proxySettingsChanged(Intent intent) {
        lastProxyIntent = intent;
    }
}
