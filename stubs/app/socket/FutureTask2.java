// Stands in for Guava's AbstractFuture as the session copies complete it (set and setException
// are protected there).
package app.socket;

import com.google.common.util.concurrent.AbstractFuture;

public class FutureTask2 extends AbstractFuture<Object> {
    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }
}
