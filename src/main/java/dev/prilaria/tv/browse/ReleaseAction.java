/*
 * Action on a SaveToPlaylistPresenter, chosen by mode. Mode 0 cancels the pending request flag if
 * there is one. Mode 1 calls reload. Any other mode calls a() on popupPresenter and then on
 * accountProvider, in that order.
 */
package dev.prilaria.tv.browse;

public final class ReleaseAction implements e7.a_2 {
    public final int mode;
    public final SaveToPlaylistPresenter owner;
    public ReleaseAction(SaveToPlaylistPresenter owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }
    
    @Override
    public final Object a() {
        switch (mode) {
            case 0:
                SaveToPlaylistPresenter presenterT = owner;
                dev.prilaria.tv.content.youtube.CancelFlag cancel = presenterT.pendingRequest;
                // With no pendingRequest, mode 0 returns without any effect.
                if (cancel != null) {
                    cancel.cancel();
                }
                return r6.l_2.a;
            case 1:
                owner.reload();
                break;
            default:
                SaveToPlaylistPresenter presenterT2 = owner;
                presenterT2.popupPresenter.a();
                presenterT2.accountProvider.a();
                break;
        }
        return r6.l_2.a;
    }
}
