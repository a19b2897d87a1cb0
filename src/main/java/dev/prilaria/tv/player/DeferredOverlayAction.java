/*
 * Deferred callback whose two kinds differ only in the final call: kind 0 shows the video's
 * details, and any other kind shows its actions together with the action store. Both first
 * evaluate the condition and, when it is false, do nothing except return Unit. Otherwise the
 * overlay host is dismissed and the store may be refreshed before the show call, so the new panel
 * opens after the old one is gone.
 */
package dev.prilaria.tv.player;

import android.view.View;

import dev.prilaria.tv.ValueSupplier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import dev.prilaria.tv.content.Video;
import dev.prilaria.tv.shell.OverlayHost;

/**
 * Once the condition holds, dismisses the overlay, refreshes the action
 * store if nothing is current and opens the video's details or actions.
 */
public final class DeferredOverlayAction implements Function0 {
    public final int kind;
    public final ViewLifecycleAction condition;
    public final MenuBuilder actions;
    public final Video period;
    public final View view;

    public DeferredOverlayAction(ViewLifecycleAction condition, MenuBuilder actions, Video period, View view, int kind) {
        this.kind = kind;
        this.condition = condition;
        this.actions = actions;
        this.period = period;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                    // condition.invoke() must yield a Boolean; any other result makes this cast fail.
                    if (((Boolean) condition.invoke()).booleanValue()) {
                        MenuBuilder builder = actions;
                        ValueSupplier menu = builder.getProvider();
                        Video provider = period;
                        OverlayHost host = builder.getOverlays();
                        host.dismiss();
                        // menu.get() runs only when repository.current reports null from e();
                        // otherwise the store is left untouched.
                        if (builder.getRepository().current.e() == null) {
                            menu.get();
                        }
                        builder.getActions().showDetails(provider, view);
                    }
                    return Unit.INSTANCE;
                }
            default: {
                    // Same checks and order as case 0; only the final show call differs.
                    if (((Boolean) condition.invoke()).booleanValue()) {
                        MenuBuilder builder = actions;
                        ValueSupplier menu = builder.getProvider();
                        Video provider = period;
                        OverlayHost host = builder.getOverlays();
                        host.dismiss();
                        if (builder.getRepository().current.e() == null) {
                            menu.get();
                        }
                        // Unlike case 0, this call also receives the action store.
                        builder.getActions().showActions(provider, view, menu);
                    }
                    return Unit.INSTANCE;
                }
        }
    }

}
