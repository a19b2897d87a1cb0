// media3's Log.w under the name the description copy calls.
package util;

import androidx.media3.common.util.Log;

public final class Log2 {
    private Log2() {
    }

    public static void warn(String tag, String message, Throwable error) { Log.w(tag, message, error); }
}
