/*
 * Action bound to a PlaylistPage. Mode 0 returns the page's playlist. Any other mode goes back
 * only if this page is still the navigator's current page, so a late call cannot pop a different
 * page.
 */
package dev.prilaria.tv.browse;

import dev.prilaria.tv.shell.ShellPage;

public final class OwnerAction implements e7.a_2 {
    public final int mode;
    public final PlaylistPage owner;
    public OwnerAction(PlaylistPage owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final Object a() {
        switch (mode) {
            case 0:
                PlaylistPage owner2 = owner;
                return owner2.playlist;
            default:
                ShellPage pageT = owner;
                if (pageT.getNavigator().getCurrentPage() == pageT) {
                    pageT.getNavigator().goBack();
                }
                return r6.l_2.a;
        }
    }
}
