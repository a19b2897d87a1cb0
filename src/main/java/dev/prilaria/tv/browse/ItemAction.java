/*
 * Deferred action that calls BrowsePresenter.subscribeChannel with the feedback request's owner,
 * the stored query and the anchor view. Mode only decides which completion object is passed along.
 * Mode 0 wraps callback and target in a SwitchTask of kind 4. Any other mode wraps callback,
 * target and the request in an ActionRunner of kind 3.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import android.view.View;

import dev.prilaria.tv.SwitchTask;
import dev.prilaria.tv.account.ActionRunner;
import dev.prilaria.tv.content.FeedbackRequest;
import dev.prilaria.tv.content.Video;

public final class ItemAction implements Function0<Object> {
    public final int mode;
    public final BrowsePresenter owner;
    public final FeedbackRequest item;
    public final String query;
    public final View anchor;
    public final Function1 callback;
    public final Video target;
    public ItemAction(BrowsePresenter owner, FeedbackRequest item, String query, View anchor, Function1 callback, Video target, int mode) {
        this.owner = owner;
        this.item = item;
        this.query = query;
        this.anchor = anchor;
        this.callback = callback;
        this.target = target;
        this.mode = mode;
    }
    
    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                owner.subscribeChannel(item.getOwner(), query, anchor, new SwitchTask(4, callback, target));
                break;
            default:
                owner.subscribeChannel(item.getOwner(), query, anchor, (Function0) new ActionRunner(callback, target, item, 3));
                break;
        }
        return Unit.INSTANCE;
    }
}
