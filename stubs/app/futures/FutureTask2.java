// Stands in for Guava's AbstractFuture as the future copies complete it.
package app.futures;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

public class FutureTask2 extends AbstractFuture<Object> {
    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }

    @SuppressWarnings("unchecked")
    public boolean follow(ListenableFuture<?> future) {
        return setFuture((ListenableFuture<Object>) future);
    }
}
