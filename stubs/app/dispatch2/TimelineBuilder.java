// Guava's Futures.transformAsync under the name the session copies call, on the direct executor.
package app.dispatch2;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

public final class TimelineBuilder {
    private TimelineBuilder() {
    }

    public static ListenableFuture<Object> transformAsync(ListenableFuture<Object> input, AsyncFunction<Object, Object> function) {
        return Futures.transformAsync(input, function, MoreExecutors.directExecutor());
    }
}
