/*
 * Action bound to a PlaylistPage. Mode 0 returns the page's playlist. Any other mode goes back
 * only if this page is still the navigator's current page, so a late call cannot pop a different
 * page.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import dev.prilaria.tv.shell.ShellPage;

public final class OwnerAction implements Function0<Object> {
    public final int mode;
    public final PlaylistPage owner;
    public OwnerAction(PlaylistPage owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                PlaylistPage owner2 = owner;
                return owner2.playlist;
            default:
                ShellPage pageT = owner;
                if (pageT.getNavigator().getCurrentPage() == pageT) {
                    pageT.getNavigator().popPage();
                }
                return Unit.INSTANCE;
        }
    }
}
