/*
 * Holds the effective enabled flag of a back-press callback and signals the attached dispatcher's
 * l object when that flag changes.
 */
package app.lifecycle.backpress;

import app.dispatch.DispatchState;

public final class BackPressedCallback {

    public a8.n_2 dispatcher;
    public boolean enabled;
    public final OnBackPressedCallbackInfo info;
    public final DispatchState state;

    public BackPressedCallback(DispatchState callback, OnBackPressedCallbackInfo info) {
        this.info = info;
        this.enabled = callback.enabled;
        this.state = callback;
    }

    public final void setEnabled(boolean isEnabled) {
        boolean newState;

        // The request is ANDed with state.enabled, so setEnabled(true) on a disabled state stores
        // false; a change with no dispatcher attached is stored without any signal.
        if (isEnabled && this.state.enabled) {
            newState = true;
        } else {
            newState = false;
        }
        if (this.enabled != newState) {
            this.enabled = newState;
            a8.n_2 dispatcher = this.dispatcher;
            if (dispatcher != null) {
                d3.e callbackStack = (d3.e) dispatcher.l;
                if (callbackStack != null) {
                    callbackStack.g();
                } else {
                    return;
                }
            }
        }
    }

}
