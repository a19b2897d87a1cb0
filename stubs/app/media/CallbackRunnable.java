// Stands in for the receiver's posted work: kind 19 hands a PROXY_CHANGE intent to Chromium's proxy
// listener, kind 13 lets a state watcher re-read its state.
package app.media;

import org.chromium.net.ProxyChangeListener;

import android.content.Intent;

import app.ui.StateWatcher;

public final class CallbackRunnable implements Runnable {
    private final int kind;
    private final Object target;
    private final Object argument;

    public CallbackRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        if (kind == 19) {
            ((ProxyChangeListener) target).proxySettingsChanged((Intent) argument);
        } else if (target instanceof StateWatcher) {
            ((StateWatcher) target).onStateChanged();
        }
    }
}
