/*
 * Groups the parts the stream source sets its playback session up with: the lazily created session
 * (scriptValue), the runner its script steps go through, and the errorReporter setup failures are
 * logged by. TaskRunnable3 runs the same two setup tasks.
 */
package dev.prilaria.tv.content.youtube;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Holds a step runner, a host, an error reporter and a lazily created session. */
public final class SessionController {
    public final Function1<Object, Object> host;
    public boolean started;
    public final Lazy<Object> scriptValue;
    public final Function1<Function0<?>, Object> executor;
    public final Function2<String, Throwable, ?> errorReporter;

    public SessionController(Function1<Function0<?>, Object> executor, Function1<Object, Object> host,
                             Function0<?> sessionFactory, Function2<String, Throwable, ?> error) {
        this.host = host;
        this.executor = executor;
        this.errorReporter = error;
        this.scriptValue = LazyKt.lazy(sessionFactory::invoke);
    }

    // The names the stream source reads these by.
    public Lazy<Object> getSession() { return scriptValue; }

    public Function2<String, Throwable, ?> getOnError() { return errorReporter; }

    /** Runs one script step through the runner. */
    public Object runScript(Function0<?> step) { return executor.invoke(step); }
}
