/*
 * Answers queries about a FeedGridController's current feed through the single a() entry point,
 * with the kind fixed at construction choosing the query. The owner's feed is read again on every
 * call, so each answer reflects the feed that is current at that moment. A missing feed or source
 * counts as empty and does not fail.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

// Kind 0 yields the item count, kind 1 whether a footer row is shown,
// any other kind reacts to the current card state.
public final class RowStateAction implements Function0<Object> {
    public final int kind;
    public final FeedGridController owner;

    public RowStateAction(
        FeedGridController owner,
        int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                final BrowseFeed state = this.owner.currentFeed;
                int size;
                if (state != null && state.source != null) {
                    size = state.source.items.size();
                } else {
                    size = 0;
                }
                return Integer.valueOf(size);
            }
            case 1: {
                final BrowseFeed booleanValue = this.owner.currentFeed;
                boolean b;
                if (booleanValue != null && booleanValue.source != null && (booleanValue.source.footerState == LoadState.FAILED || booleanValue.source.footerState == LoadState.MORE)) {
                    b = true;
                } else {
                    b = false;
                }
                return b;
            }
            default: {
                final FeedGridController owner = this.owner;
                final BrowseFeed feed = owner.currentFeed;
                if (feed != null) {
                    // Branches on the pager status ordinal, so reordering that enum's constants
                    // changes which action runs. Ordinal 1 reports loss of focus only while the
                    // grid lacks focus, ordinal 2 goes back, and any other ordinal does nothing.
                    final int n = feed.pager.state.status.ordinal();
                    if (n != 1) {
                        if (n == 2) {
                            owner.handleBack();
                        }
                    } else if (!owner.grid.hasFocus()) {
                        final RowFocusListener listener = owner.listener;
                        if (listener != null) {
                            listener.onUnfocused();
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
