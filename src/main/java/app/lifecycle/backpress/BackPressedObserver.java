/*
 * Reacts to lifecycle events in one of two modes, set by the constructor used. Mode 0 enables the
 * wrapped BackPressedCallback on ON_START, disables it on ON_STOP, and on ON_DESTROY detaches it
 * from its dispatcher and passes itself to lifecycle.e. Mode 1 acts only on ON_START, passing
 * itself to lifecycle.e and then calling e on the target.
 */
package app.lifecycle.backpress;

import i3.e;

import java.util.LinkedHashSet;

public final class BackPressedObserver implements l0.g_2 {

    /**
     * 0 for a BackPressedCallback target, 1 for an e target; decides how a casts target.
     */
    public final int kind;
    public final Object target;
    public final l0.j_2 lifecycle;

    public BackPressedObserver(BackPressedCallback target, BackPressedOwner source, l0.j_2 lifecycle) {
        this.kind = 0;
        this.target = target;
        this.lifecycle = lifecycle;
    }

    @Override
    public final void a(l0.h_2 source, l0.e event) {
        switch (this.kind) {
            case 0:
                {
                    BackPressedCallback callback = (BackPressedCallback) this.target;
                    switch (event) {
                        case ON_START:
                            callback.setEnabled(true);
                            break;
                        case ON_STOP:
                            callback.setEnabled(false);
                            break;
                        case ON_DESTROY:
                            {
                                a8.n_2 dispatcher = callback.dispatcher;
                                // remove works by identity, because BackPressedCallback does not
                                // override equals; a callback not found in m leaves the stack
                                // untouched.
                                if (dispatcher != null && ((LinkedHashSet) dispatcher.m).remove(callback)) {
                                    d3.e callbackStack = (d3.e) dispatcher.l;
                                    if (callback.equals(callbackStack.k)) {
                                        callbackStack.k = null;
                                        callbackStack.b = 0;
                                        callbackStack.l = null;
                                    }
                                    ((s6.h_2) callbackStack.i).remove(callback);
                                    ((s6.h_2) callbackStack.j).remove(callback);
                                    // Clearing the link before g runs means a later setEnabled on
                                    // this callback no longer reaches the stack.
                                    callback.dispatcher = null;
                                    callbackStack.g();
                                }
                                // Runs even when the callback was already detached, so this
                                // observer is always handed to lifecycle.e on ON_DESTROY.
                                this.lifecycle.e(this);
                                break;
                            }
                        default:
                            break;
                    }
                    return;
                }

            default:
                if (event == l0.e.ON_START) {
                    this.lifecycle.e(this);
                    ((e) this.target).e();
                }
                return;
        }
    }

    public BackPressedObserver(e target, l0.j_2 lifecycle) {
        this.kind = 1;
        this.lifecycle = lifecycle;
        this.target = target;
    }

}
