/*
 * Keeps process-wide network status. networkState.finished serves as the online flag and starts
 * true, and setOnline notifies the listeners set only when that flag changes. callback, the
 * Handler from handler() and recheck are shared with NetworkStateRunnable, which posts or
 * cancels recheck on that Handler.
 */
package dev.prilaria.tv.content;

import android.net.ConnectivityManager;
import android.os.Handler;

import app.lifecycle.backpress.ComponentFactory;
import kotlin.Lazy;
import kotlin.jvm.functions.Function1;

import java.util.Iterator;
import java.util.LinkedHashSet;

public abstract class NetworkMonitor {
    public static ConnectivityManager connectivity;
    public static NetworkChangeListener callback;
    public static final RetryState networkState;
    public static final LinkedHashSet listeners;
    public static final Lazy handlerLazy;
    public static final Recheck recheck;

    static {
        RetryState retryState = RetryPolicy.DEFAULT;
        retryState.finished = true;
        networkState = retryState;
        listeners = new LinkedHashSet();
        ComponentFactory handlerFactory = new ComponentFactory(12);
        handlerLazy = kotlin.LazyKt.lazy(handlerFactory);
        recheck = new Recheck();
    }

    public static void setOnline(boolean online) {
        RetryState retryState = networkState;
        NetworkChange networkChange = null;
        // If the value is the same as before, nothing changes and no listener is called.
        if (online != retryState.finished) {
            retryState.finished = online;
            if (!online) {
                networkChange = NetworkChange.LOST;
            } else {
                // attempts counts each return to online.
                retryState.attempts++;
                networkChange = NetworkChange.RESTORED;
            }
        }
        if (networkChange != null) {
            Iterator it = kotlin.collections.CollectionsKt.toList(listeners).iterator();
            while (it.hasNext()) {
                Function1 listener = (Function1) it.next();
                // Iterates over a copy of listeners and checks membership again, so listeners
                // removed during the loop are not called.
                if (listeners.contains(listener)) {
                    listener.invoke(networkChange);
                }
            }
        }
    }

    public static Handler handler() {
        return (Handler) handlerLazy.getValue();
    }

    /**
     * Posted by NetworkStateRunnable one second after the network became available; if no loss
     * came in between, the network counts as online again.
     */
    public static final class Recheck implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            setOnline(true);
        }
    }
}
