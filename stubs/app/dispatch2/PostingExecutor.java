// Stands in for the media3-session executor that runs a connection outcome on the session's
// thread; here on the main thread.
package app.dispatch2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class PostingExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PostingExecutor(int kind, Object record) {
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
