/*
 * Tracks whether the device is connected to a car by querying a content provider, and notifies a
 * listener when that state flips. The constructor queues initial work on a shared executor, and
 * the monitor's receiver queues more work on the same executor whenever its broadcast arrives.
 * connected holds the last known state between queries.
 */
package app.dispatch2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.util.Log2;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CarConnectionMonitor {
    public static final Uri CAR_CONNECTION_URI = Uri.parse("content://androidx.car.app.connection");
    public final AtomicBoolean connected;
    public final Context context;
    public final Executor executor;
    public final ActionReceiver receiver;
    public final ChannelNavigator listener;
    public final AtomicBoolean suppressed;

    public CarConnectionMonitor(Context context, ChannelNavigator listener) {
        // The application context is kept instead of the caller's context.
        this.context = context.getApplicationContext();
        this.listener = listener;
        executor = Log2.defaultExecutor();
        this.receiver = new ActionReceiver(0, this);
        connected = new AtomicBoolean();
        suppressed = new AtomicBoolean();
        executor.execute(new DispatchRunnable(this, 1));
    }

    /** Queries the car connection provider and notifies the listener when the state changed. */
    public final void refreshCarState() {
        // Stays false when the provider is missing, returns no row, lacks the column or throws, so
        // any failure reads as disconnected.
        boolean isConnected = false;
        Cursor cursor = null;

        boolean wasConnected = this.connected.get();
        try {
            cursor = context.getContentResolver().query(CAR_CONNECTION_URI, new String[]{"CarConnectionState"}, null, null, null);
            if (cursor != null) {
                boolean state = false;
                try {
                    int columnIndex = cursor.getColumnIndex("CarConnectionState");
                    if (columnIndex != -1 && cursor.moveToNext()) {
                        state = cursor.getInt(columnIndex) != 0;
                    }
                } catch (Throwable throwable) {
                    // The cursor is closed on failure too, and an error while closing is attached
                    // as suppressed to the original.
                    try {
                        cursor.close();
                    } catch (Throwable throwable2) {
                        throwable.addSuppressed(throwable2);
                    }
                    throw throwable;
                }
                cursor.close();
                isConnected = state;
            }
        } catch (Exception ignored) {}

        connected.set(isConnected);

        // The listener runs only on a change, for example from false to true, and never while
        // suppressed is set; the new state is stored either way.
        if (wasConnected != isConnected && !suppressed.get()) {
            listener.run();
        }
    }
}
