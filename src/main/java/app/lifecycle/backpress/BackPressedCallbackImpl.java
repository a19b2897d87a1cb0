/*
 * Builds its own a8.n_2 dispatcher at construction, wrapping the given owner in a CallbackAdapter
 * and registering itself in it; b ignores its argument.
 */
package app.lifecycle.backpress;

import app.dispatch.CallbackAdapter;

import java.util.LinkedHashSet;

public final class BackPressedCallbackImpl extends d3.d_2 {

    public final a8.n_2 dispatcher;

    public BackPressedCallbackImpl(BackPressedOwner onBackPressed) {
        a8.n_2 backpress = new a8.n_2();
        CallbackAdapter callback = new CallbackAdapter(1, onBackPressed);
        backpress.k = callback;
        backpress.l = new d3.e();
        new LinkedHashSet<>();
        backpress.m = new LinkedHashSet<>();
        backpress.n = new LinkedHashSet<>();
        // The set is new and empty, so add always succeeds and the new d3.e always receives this
        // with index -1.
        if (((LinkedHashSet) backpress.n).add(this)) {
            ((d3.e) backpress.l).a(backpress, this, -1);
        }
        this.dispatcher = backpress;
    }

    @Override
    public final void b(boolean z) {
    }

}
