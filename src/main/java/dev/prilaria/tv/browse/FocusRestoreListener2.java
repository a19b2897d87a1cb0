/*
 * Restores focus to a child after the next layout of a view, then removes itself so it runs only
 * once. Kind 0 serves a VideoGrid and acts only if the grid's pendingColumn still equals the
 * stored position. Kind 1 serves a RowSheet and acts only if its updateCount still equals the
 * stored value and the sheet is showing. Either check makes a listener left over from an older
 * request do nothing.
 */
package dev.prilaria.tv.browse;

import android.view.View;

import dev.prilaria.tv.ui.RowSheet;

public final class FocusRestoreListener2 implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;
    public final int position;
    /**
     * Index passed to r on the layout manager; the View it returns, if not null, is asked to take
     * focus.
     */
    public final int childIndex;

    public FocusRestoreListener2(
        VideoGrid target,
        int position,
        int childIndex) {
        this.kind = 0;
        this.target = target;
        this.position = position;
        this.childIndex = childIndex;
    }

    public FocusRestoreListener2(
        final int position,
        RowSheet target,
        final int childIndex) {
        this.kind = 1;
        this.position = position;
        this.target = target;
        this.childIndex = childIndex;
    }

    @Override
    public final void onLayoutChange(
            View view,
            int left,
            int top,
            int right,
            int bottom,
            final int oldLeft,
            final int oldTop,
            final int oldRight,
            final int oldBottom) {
        switch (this.kind) {
            default: {
                view.removeOnLayoutChangeListener(this);
                final RowSheet rowSheet = (RowSheet)this.target;
                if (this.position == rowSheet.getFocusToken() && rowSheet.isShowing()) {
                    final View child = rowSheet.getRows().getLayoutManager().findViewByPosition(this.childIndex);
                    if (child != null && child.requestFocus()) {
                        // Rows stop being focusable only when the child actually took focus, so a
                        // refused request leaves them focusable.
                        rowSheet.getRows().setFocusable(false);
                    }
                }
                return;
            }
            case 0: {
                view.removeOnLayoutChangeListener(this);
                final VideoGrid grid = (VideoGrid)this.target;
                final Integer pendingColumn = grid.pendingColumn;
                // The Integer is unboxed, so this compares values and not identity. Clearing
                // pendingColumn first stops a second listener with the same position from acting.
                if (pendingColumn != null && pendingColumn == this.position) {
                    grid.pendingColumn = null;
                    final int childIndex = this.childIndex;
                    final View child = grid.gridLayout.findViewByPosition(childIndex);
                    if (child != null) {
                        // The flag is reset in finally, so it never stays true even if
                        // requestFocus throws.
                        grid.suppressFocus = true;
                        try {
                            child.requestFocus();
                        }
                        finally {
                            grid.suppressFocus = false;
                        }
                    }
                }
                return;
            }
        }
    }
}
