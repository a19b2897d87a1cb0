/*
 * Holds a DispatchTask2 and wraps a kind-0 TaskDispatcher, which refers back to this owner, in an
 * r6.g_2.
 */
package app.lifecycle.backpress;

import app.dispatch.DispatchTask2;

public final class BackPressedOwner {

    public final DispatchTask2 lifecycle;
    public final r6.g_2 registry;

    public BackPressedOwner(DispatchTask2 lifecycle) {
        this.lifecycle = lifecycle;
        TaskDispatcher taskDispatcher = new TaskDispatcher(0, this);
        this.registry = new r6.g_2(taskDispatcher);
    }

}
