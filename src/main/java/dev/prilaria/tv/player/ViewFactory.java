/*
 * Supplies overlay objects on demand. Kind 0 builds caption layout params, kind 1 hides the
 * controls when their state is HIDDEN, kind 2 wraps the player layer, and any other kind returns
 * the play button. Each call reads the owner's current fields, so results follow later changes to
 * the overlay.
 */
package dev.prilaria.tv.player;

import android.widget.FrameLayout;

/**
 * Suppliers for the controls overlay: caption layout params, hiding the
 * controls, a layer holder and the play button.
 */
public final class ViewFactory implements kotlin.jvm.functions.Function0<Object> {
    public final int kind;
    public final ControlsOverlay owner;

    public ViewFactory(ControlsOverlay owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                    ControlsOverlay owner = this.owner;
                    // 8dp converted to pixels, rounded.
                    int marginPx = (int) (8 * owner.getContext()
                            .getResources().getDisplayMetrics().density + 0.5f);
                    // The copy constructor makes a new params object, so setting margins leaves
                    // the shared captionDefaultParams unchanged.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(owner.getCaptionDefaultParams());
                    params.setMarginStart(marginPx);
                    params.setMarginEnd(marginPx);
                    params.bottomMargin = marginPx;
                    return params;
                }
            case 1: {
                    ControlsOverlay owner = this.owner;
                    if (owner.getControlsState() == ControlsMode.HIDDEN) {
                        // 4 is View.INVISIBLE, so the controls keep their layout space; nothing
                        // changes unless controlsState is HIDDEN.
                        owner.getControls().setVisibility(4);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 2: {
                    ControlsOverlay owner = this.owner;
                    // Each call makes a new LayerHolder around the current playerLayer.
                    return new LayerHolder(owner.playerLayer);
                }
            default: {
                    ControlsOverlay owner = this.owner;
                    return owner.getPlayButton();
                }
        }
    }
}
