/*
 * Menu action for a Video in which mode picks the step. Mode 0 asks the menu to try opening a
 * preview and passes a mode 1 copy of this action as the third argument. Mode 1 reports the
 * video's id through idCallback and then dismisses the controller.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import dev.prilaria.tv.content.Video;

import lambdas.BranchLambda;

public final class ModeAction implements Function0<Object> {
    public final int mode;
    public final PlaylistMenu owner;
    public final Video item;
    public ModeAction(PlaylistMenu owner, Video item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                PlaylistMenu menuT = owner;
                Video itemT = item;
                menuT.tryOpenPreview(new BranchLambda(15, menuT, itemT), menuT.opener, new ModeAction(menuT, itemT, 1));
                break;
            default:
                PlaylistMenu menuT2 = owner;
                menuT2.getIdCallback().invoke(item.getId());
                menuT2.controller.dismiss();
                break;
        }
        return Unit.INSTANCE;
    }
}
