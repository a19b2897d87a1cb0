/*
 * Runnable for a feed shown by a FeedGridController. Both modes first check that the controller
 * still shows that same feed, so work queued for a feed that is no longer current is dropped. Mode
 * 0 asks the feed's pager for the next page when the feed is unfiltered. Any other mode reports
 * the grid's first item view to the listener, or waits for a layout if that view does not exist
 * yet.
 */
package dev.prilaria.tv.browse;

import android.view.View;

public final class ScrollRunnable implements Runnable {
    public final int mode;
    public final FeedGridController owner;
    public final BrowseFeed item;
    public ScrollRunnable(FeedGridController owner, BrowseFeed item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                FeedGridController controllerT = owner;
                BrowseFeed feedT = item;
                // Continue only while this feed is current and unfiltered.
                if (controllerT.currentFeed == feedT) {
                    if (feedT.filter == null) {
                        feedT.pager.loadMore();
                    }
                }
                return;
            default:
                FeedGridController feedGridControllerT2 = owner;
                VideoGrid gridT = feedGridControllerT2.grid;
                BrowseFeed feedT2 = item;
                // When the source is empty, everything is skipped, because there is no first item
                // to report or wait for.
                if (feedGridControllerT2.currentFeed == feedT2 && feedT2.source.items.size() != 0) {
                    View firstT = gridT.gridLayout.findViewByPosition(0);
                    if (firstT != null) {
                        RowFocusListener listenerT = feedGridControllerT2.listener;
                        if (listenerT != null) {
                            // Nothing here requests focus. The first view is only passed to the
                            // listener, if one is set.
                            listenerT.onViewFocused(firstT);
                        }
                        break;
                    }
                    // The first item is not laid out yet: wait for the next layout.
                    gridT.addOnLayoutChangeListener(new RowLayoutListener(feedGridControllerT2, feedT2));
                }
                break;
        }
    }
}
