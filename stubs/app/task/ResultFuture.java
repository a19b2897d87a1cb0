// Stands in for a waiter's future that the Cronet callback copy fails.
package app.task;

import com.google.common.util.concurrent.AbstractFuture;

public final class ResultFuture extends AbstractFuture<Object> {
    public boolean fail(Throwable error) {
        return setException(error);
    }
}
