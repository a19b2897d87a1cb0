/*
 * Action on a SaveToPlaylistPresenter, chosen by mode. Mode 0 cancels the pending request flag if
 * there is one. Mode 1 calls reload. Any other mode hides popupPresenter and then invokes
 * accountProvider, in that order.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ReleaseAction implements Function0<Object> {
    public final int mode;
    public final SaveToPlaylistPresenter owner;
    public ReleaseAction(SaveToPlaylistPresenter owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }
    
    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                SaveToPlaylistPresenter presenterT = owner;
                dev.prilaria.tv.content.youtube.CancelFlag cancel = presenterT.pendingRequest;
                // With no pendingRequest, mode 0 returns without any effect.
                if (cancel != null) {
                    cancel.cancel();
                }
                return Unit.INSTANCE;
            case 1:
                owner.reload();
                break;
            default:
                SaveToPlaylistPresenter presenterT2 = owner;
                presenterT2.popupPresenter.hide();
                presenterT2.accountProvider.invoke();
                break;
        }
        return Unit.INSTANCE;
    }
}
