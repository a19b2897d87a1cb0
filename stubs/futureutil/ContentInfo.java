// Stands in for Guava's Futures.immediateFuture as MultiTypeCallback calls it: a future already
// complete with the value.
package futureutil;

import app.socket.FutureTask2;

public final class ContentInfo {
    private ContentInfo() {
    }

    public static FutureTask2 immediate(Object value) {
        FutureTask2 future = new FutureTask2();
        future.set(value);
        return future;
    }
}
