// Stands in for the Cronet-to-OkHttp callback state (the Cronet library is not served): the first
// failure and the waiters for a read.
package app.cronet;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public final class Manager {
    public final State state = new State();

    public static final class State {
        public final AtomicReference<Throwable> failure = new AtomicReference<>();
        public final ConcurrentLinkedQueue<Object> waiters = new ConcurrentLinkedQueue<>();
    }
}
