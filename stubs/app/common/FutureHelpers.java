// Guava's Futures.getDone under the name the queue copy calls: the value of a finished future.
package app.common;

import com.google.common.util.concurrent.Futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureHelpers {
    private FutureHelpers() {
    }

    public static Object getResult(Future<?> future) throws ExecutionException {
        return Futures.getDone(future);
    }
}
