// Stands in for media3's Log.w as the legacy copy calls it.
package app.log;

import androidx.media3.common.util.Log;

public final class Log2 {
    private Log2() {
    }

    public static void log(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
