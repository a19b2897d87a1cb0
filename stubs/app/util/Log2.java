// Stands in for media3's Log (its lock and warning log) and for the library's shared background
// executor, as the dispatch copies call them.
package app.util;

import androidx.media3.common.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class Log2 {
    public static final Object lock = new Object();
    private static Executor executor;

    private Log2() {
    }

    public static void log(String message, Throwable error) {
        Log.w("MediaSessionLegacyStub", message, error);
    }

    public static synchronized Executor defaultExecutor() {
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        return executor;
    }
}
