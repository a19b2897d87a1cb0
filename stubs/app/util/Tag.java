// Stands in for media3's Util as the session copies call it: the library tag and running a task on
// a handler's thread (at once when already there).
package app.util;

import android.os.Handler;
import android.os.Looper;

public final class Tag {
    public static final String label = "media3";

    private Tag() {
    }

    public static boolean runOnHandler(Handler handler, Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return true;
        }
        return handler.post(runnable);
    }
}
