// Stands in for retrofit's private DefaultCallAdapterFactory state as the adapter copy reads it: a
// is the executor callbacks are delivered on.
package e9;

import java.util.concurrent.Executor;

public final class k_2 {
    public final Executor a;

    public k_2(Executor callbackExecutor) {
        this.a = callbackExecutor;
    }
}
