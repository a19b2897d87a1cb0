/*
 * Mode 0 forces the owner's scriptValue to be computed. Any other mode runs the session's creation
 * as a script step only while scriptValue is not initialized yet, and reports failures through
 * the owner's errorReporter under the tag "script".
 */
package dev.prilaria.tv.content.youtube;

/**
 * Runs one of two tasks for a {@link SessionController}: initializing its lazy value, or,
 * while that value is still uninitialized, running its executor and reporting failures.
 */
public final class TaskRunnable3 implements Runnable {
    public final int mode;
    public final SessionController owner;

    public TaskRunnable3(SessionController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            owner.scriptValue.getValue();  // initializes the lazy value
            return;
        default:
            SessionController owner = this.owner;
            kotlin.Lazy<Object> value = owner.scriptValue;
            kotlin.jvm.functions.Function2<String, Throwable, ?> errorOf = owner.errorReporter;
            if (!value.isInitialized()) {
                // Exceptions and LinkageErrors are reported instead of thrown; any other Error
                // still propagates out of run().
                try {
                    owner.runScript(value::getValue);
                } catch (Exception e) {
                    errorOf.invoke("script", e);
                } catch (LinkageError e) {
                    errorOf.invoke("script", e);
                }
            }
            return;
        }
    }
}
