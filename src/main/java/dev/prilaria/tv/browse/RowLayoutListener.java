/*
 * Waits for the next layout of a view. Then, if the controller still shows the same feed and that
 * feed has items, it posts follow-up work to the grid.
 */
package dev.prilaria.tv.browse;

import android.view.View;

public final class RowLayoutListener implements View.OnLayoutChangeListener {
    public final FeedGridController owner;
    public final BrowseFeed state;

    public RowLayoutListener(
        FeedGridController owner,
        BrowseFeed state) {
        this.owner = owner;
        this.state = state;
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
        // Removing itself first makes this a one-shot listener, so later layouts never repeat the
        // post.
        view.removeOnLayoutChangeListener(this);
        final FeedGridController owner = this.owner;
        final BrowseFeed state = this.state;
        // This is a reference comparison: if the feed was replaced before layout ran, the stale
        // work is dropped.
        if (owner.currentFeed == state && state.source.items.size() > 0) {
            owner.grid.post(new ScrollRunnable(owner, state, 3));
        }
    }
}
