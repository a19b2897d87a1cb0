/*
 * Creates threads named prefix-N, where N comes from the shared counter and is incremented before
 * use, so a fresh counter yields prefix-1 first. Each task is wrapped in a PriorityRunnable with
 * priority 0.
 */
package dev.prilaria.tv.content;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final String prefix;
    public final AtomicInteger counter;

    public NamedThreadFactory(String prefix, AtomicInteger counter) {
        this.prefix = prefix;
        this.counter = counter;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Runnable wrapped = new PriorityRunnable(runnable, 0);
        int id = this.counter.incrementAndGet();
        String name = this.prefix + "-" + id;
        return new Thread(wrapped, name);
    }
}
