/*
 * Reacts to lifecycle events in one of two modes, set by the constructor used. Mode 0 enables the
 * wrapped BackPressedCallback on ON_START, disables it on ON_STOP, and on ON_DESTROY detaches it
 * from its dispatcher and removes itself from the lifecycle. Mode 1 acts only on ON_START, removing
 * itself from the lifecycle and then calling e on the target.
 */
package app.lifecycle.backpress;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import i3.e;

import java.util.LinkedHashSet;

public final class BackPressedObserver implements LifecycleEventObserver {

    /**
     * 0 for a BackPressedCallback target, 1 for an e target; decides how a casts target.
     */
    public final int kind;
    public final Object target;
    public final Lifecycle lifecycle;

    public BackPressedObserver(BackPressedCallback target, BackPressedOwner source, Lifecycle lifecycle) {
        this.kind = 0;
        this.target = target;
        this.lifecycle = lifecycle;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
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
                                    callbackStack.i.remove(callback);
                                    callbackStack.j.remove(callback);
                                    // Clearing the link before g runs means a later setEnabled on
                                    // this callback no longer reaches the stack.
                                    callback.dispatcher = null;
                                    callbackStack.g();
                                }
                                // Runs even when the callback was already detached, so this
                                // observer always leaves the lifecycle on ON_DESTROY.
                                this.lifecycle.removeObserver(this);
                                break;
                            }
                        default:
                            break;
                    }
                    return;
                }

            default:
                if (event == Lifecycle.Event.ON_START) {
                    this.lifecycle.removeObserver(this);
                    ((e) this.target).e();
                }
                return;
        }
    }

    public BackPressedObserver(e target, Lifecycle lifecycle) {
        this.kind = 1;
        this.lifecycle = lifecycle;
        this.target = target;
    }

}
