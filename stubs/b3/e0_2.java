// Stands in for media3's executor that runs tasks on a handler's thread.
package b3;

import androidx.media3.common.util.HandlerWrapper;
import java.util.concurrent.Executor;

public final class e0_2 implements Executor {
    public final int kind;
    public final HandlerWrapper handler;

    public e0_2(int kind, HandlerWrapper handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
