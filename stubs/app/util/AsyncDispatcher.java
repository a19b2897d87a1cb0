// Stands in for the receiver target that handles its broadcast on its own executor.
package app.util;

import java.util.concurrent.Executor;

public class AsyncDispatcher {
    public final Executor executor;

    public AsyncDispatcher(Executor executor) {
        this.executor = executor;
    }
}
