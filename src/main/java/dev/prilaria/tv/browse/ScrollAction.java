/*
 * Action tied to a BrowseFeed. Mode 0 posts a DispatchTask2 of kind 11 for the feed to the grid
 * view, but only when the feed has no filter and both the holder and its grid exist. Any other
 * mode refreshes the holder if there is one. Posting defers the work to a later turn of the grid's
 * message loop instead of running it inline.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import android.view.View;

import app.dispatch.DispatchTask2;

public final class ScrollAction implements Function0<Object> {
    public final int mode;
    public final BrowseFeed owner;
    public ScrollAction(BrowseFeed owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                BrowseFeed feedT = owner;
                if (feedT.filter == null) {
                    FeedGridController holderT = feedT.holder;
                    if (holderT != null) {
                        View gridT = holderT.grid;
                        if (gridT != null) {
                            gridT.post(new DispatchTask2(11, feedT));
                        }
                    }
                }
                return Unit.INSTANCE;
            default:
                FeedGridController holderT2 = owner.holder;
                if (holderT2 != null) {
                    holderT2.refresh();
                }
                return Unit.INSTANCE;
        }
    }
}
