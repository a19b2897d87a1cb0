/*
 * Clears a focus list's adapter when its view leaves the window, and unregisters itself first so
 * that each registration fires at most once.
 */
package dev.prilaria.tv.player;

import android.view.View;

import dev.prilaria.tv.focus.FocusList;

/** Tears down the focus adapter when the view detaches. */
public final class DetachListener implements View.OnAttachStateChangeListener {
    public final View view;
    public final FocusList focusList;

    public DetachListener(View view, FocusList focusList) {
        this.view = view;
        this.focusList = focusList;
    }

    @Override public final void onViewAttachedToWindow(View v) { /* no-op */ }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        // A later reattach and detach of the same view does nothing unless the listener is added
        // again.
        view.removeOnAttachStateChangeListener(this);
        focusList.setAdapter(null);
    }
}
