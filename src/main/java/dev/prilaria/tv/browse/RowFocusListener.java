/*
 * Callbacks a browse row uses to report that it lost focus or that a view gained focus.
 */
package dev.prilaria.tv.browse;

import android.view.View;

public interface RowFocusListener {
    void onUnfocused();

    void onViewFocused(final View view);
}
