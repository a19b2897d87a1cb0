/*
 * One-shot layout listener that restores focus to the item at a given position in a
 * BrowseFragment's list. It deregisters itself before anything else, so it fires for one layout
 * pass only. If the item has no view yet, it scrolls toward the position and registers a fresh
 * copy with refocusPending set, which limits the retry to one extra pass.
 */
package dev.prilaria.tv.browse;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dev.prilaria.tv.shell.OverlayHost;

public final class LayoutRestoreListener implements View.OnLayoutChangeListener {
    public final VideoListPager hostHolder;
    public final CommentSheet row;
    public final int position;
    /**
     * True only on the retry copy. If the view is still missing at that point, the listener gives
     * up instead of scheduling again.
     */
    public final boolean refocusPending;
    public LayoutRestoreListener(VideoListPager hostHolder, CommentSheet row, int position, boolean refocusPending) {
        this.hostHolder = hostHolder;
        this.row = row;
        this.position = position;
        this.refocusPending = refocusPending;
    }
    
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing itself before any early return means this listener never fires again on later
        // layouts, whatever the outcome.
        view.removeOnLayoutChangeListener(this);
        // Restore focus only while this fragment's panel is current and its
        // list holds focus.
        OverlayHost overlaysT = hostHolder.overlays;
        CommentSheet panelT = row;
        LinearLayoutManager layoutT = panelT.layoutManager;
        RecyclerView tile = panelT.list;
        if (!overlaysT.isCurrentPanel(panelT.root) || !tile.isFocused()) {
            return;
        }
        int posT = position;
        android.view.View viewT = layoutT.findViewByPosition(posT);
        if (viewT == null) {
            // Not laid out yet: scroll to it and try once more after the
            // next layout pass.
            if (!refocusPending) {
                layoutT.scrollToPosition(posT);
                // The new listener is given panelT.pager rather than the current hostHolder.
                // requestLayout forces the pass that will fire it.
                tile.addOnLayoutChangeListener(new LayoutRestoreListener(panelT.getPager(), panelT, posT, true));
                tile.requestLayout();
            }
            return;
        }
        // 262144 = FOCUS_AFTER_DESCENDANTS, 393216 = FOCUS_BLOCK_DESCENDANTS.
        tile.setDescendantFocusability(262144);
        // On success the list stops being focusable so focus stays on the child. On failure
        // descendants are blocked, so the child cannot take focus.
        if (viewT.requestFocus()) {
            tile.setDescendantFocusability(262144);
            tile.setFocusable(false);
        } else {
            tile.setDescendantFocusability(393216);
        }
    }
}
