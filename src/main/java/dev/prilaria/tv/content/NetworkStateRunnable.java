/*
 * Posted work for a network listener. Kind 0 restarts a one-second countdown for
 * NetworkMonitor.recheck, and any other kind cancels that countdown and marks the network
 * offline at once. Both do nothing once the listener is no longer NetworkMonitor.callback, so
 * work queued by a replaced listener leaves the shared state alone.
 */
package dev.prilaria.tv.content;

import android.os.Handler;

public final class NetworkStateRunnable implements Runnable {
    public final int kind;
    public final NetworkChangeListener listener;

    public NetworkStateRunnable(NetworkChangeListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                NetworkChangeListener networkChangeListener = this.listener;
                if (NetworkMonitor.callback == networkChangeListener) {
                    Handler handler = NetworkMonitor.handler();
                    NetworkMonitor.Recheck delayedTask = NetworkMonitor.recheck;
                    // Removing the task first keeps at most one copy pending, so repeated runs
                    // within a second keep pushing the task back instead of stacking it.
                    handler.removeCallbacks(delayedTask);
                    NetworkMonitor.handler().postDelayed(delayedTask, 1000L);
                    return;
                }
                return;
            }
            default: {
                NetworkChangeListener networkChangeListener = this.listener;
                if (NetworkMonitor.callback == networkChangeListener) {
                    // Dropping the pending task keeps it from running after the switch to offline.
                    NetworkMonitor.handler().removeCallbacks(NetworkMonitor.recheck);
                    NetworkMonitor.setOnline(false);
                    return;
                }
                return;
            }
        }
    }
}
