/*
 * The car-connection monitor's queued work: kind 1 registers the monitor's receiver for the car app
 * library's connection broadcast and reads the state once; any other kind (the receiver's) reads it
 * again.
 */
package app.dispatch2;

import android.content.IntentFilter;

public final class DispatchRunnable implements Runnable {
    public final CarConnectionMonitor monitor;
    public final int kind;

    public DispatchRunnable(CarConnectionMonitor monitor, int kind) {
        this.monitor = monitor;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            monitor.context.registerReceiver(monitor.receiver,
                    new IntentFilter("androidx.car.app.connection.action.CAR_CONNECTION_UPDATED"));
        }
        monitor.refreshCarState();
    }
}
