// Stands in for media3-session's MediaSessionImpl as the session copies use it: its handler, the
// player instance, release state, and dispatching or submitting a controller's command.
package app.dispatch2;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.PackageInfo;
import app.socket.FutureTask2;

public class ClickDispatcher {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Object instance;
    public boolean released;
    public boolean prepared;

    public boolean isReleased() {
        return released;
    }

    public void prepare() {
        prepared = true;
    }

    /** The caller the command came from, as the session answers it. */
    public Object dispatch(BinderToken controller, PackageInfo caller) {
        return caller;
    }

    /** A future completed with the controller once the session accepts it; cancelled after release. */
    public FutureTask2 submit(BinderToken controller) {
        FutureTask2 future = new FutureTask2();
        if (released) future.cancel(false); else future.set(controller);
        return future;
    }
}
