/*
 * Runnable that invokes a Supplier and discards its value; every kind value takes the same path,
 * and exceptions from invoke propagate to the caller of run.
 */
package dev.prilaria.tv.content.youtube;

import kotlin.jvm.functions.Function0;

public final class TaskRunnable2 implements Runnable {
    public final int kind;
    public final Function0 task;

    public TaskRunnable2(Function0 task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                task.invoke();
                return;
            }
            case 0:
                task.invoke();
        }
    }
}
