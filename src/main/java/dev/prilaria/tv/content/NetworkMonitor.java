/*
 * Keeps process-wide network status. networkState.finished serves as the online flag and starts
 * true, and setOnline notifies the listeners set only when that flag changes. currentOwner, the
 * Handler from getHandler and delayedTask are shared with NetworkStateRunnable, which posts or
 * cancels delayedTask on that Handler.
 */
package dev.prilaria.tv.content;

import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedHashSet;

public abstract class NetworkMonitor {
    public static ConnectivityManager connectivityManager;
    public static NetworkChangeListener currentOwner;
    public static final RetryState networkState;
    public static final LinkedHashSet listeners;
    public static final r6.g_2 handlerLazy;
    public static final com.dortevo.sharedutils.helpers.h_2 delayedTask;

    static {
        RetryState retryState = new RetryState();
        retryState.finished = true;
        networkState = retryState;
        listeners = new LinkedHashSet();
        b.l_2 handlerFactory = new b.l_2(12);
        handlerLazy = new r6.g_2(handlerFactory);
        delayedTask = new com.dortevo.sharedutils.helpers.h_2(3);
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
            Iterator it = s6.j_2.g0(listeners).iterator();
            while (it.hasNext()) {
                e7.l_2 listener = (e7.l_2) it.next();
                // Iterates over s6.j_2.g0(listeners) and checks membership again, so listeners
                // removed during the loop are not called.
                if (listeners.contains(listener)) {
                    listener.invoke(networkChange);
                }
            }
        }
    }

    public static Handler getHandler() {
        return (Handler) handlerLazy.getValue();
    }
}
