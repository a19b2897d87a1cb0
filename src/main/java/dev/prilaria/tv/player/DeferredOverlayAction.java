/*
 * Deferred callback whose two kinds differ only in the final call: kind 0 shows the video's
 * details, and any other kind shows its actions together with the action store. Both first
 * evaluate the condition and, when it is false, do nothing except return r6.l_2.a. Otherwise the
 * overlay host is dismissed and the store may be refreshed before the show call, so the new panel
 * opens after the old one is gone.
 */
package dev.prilaria.tv.player;

import android.view.View;

import dev.prilaria.tv.ActionStore;
import dev.prilaria.tv.content.Video;
import dev.prilaria.tv.shell.OverlayHost;

/**
 * Once the condition holds, dismisses the overlay, refreshes the action
 * store if nothing is current and opens the video's details or actions.
 */
public final class DeferredOverlayAction implements e7.a_2 {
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
    public final Object a() {
        switch (kind) {
            case 0: {
                    // condition.a() must yield a Boolean; any other result makes this cast fail.
                    if (((Boolean) condition.a()).booleanValue()) {
                        MenuBuilder builder = actions;
                        ActionStore menu = builder.provider;
                        Video provider = period;
                        OverlayHost host = builder.overlays;
                        host.dismiss();
                        // menu.a() runs only when repository.current reports null from e();
                        // otherwise the store is left untouched.
                        if (builder.repository.current.e() == null) {
                            menu.a();
                        }
                        builder.actions.showDetails(provider, view);
                    }
                    return r6.l_2.a;
                }
            default: {
                    // Same checks and order as case 0; only the final show call differs.
                    if (((Boolean) condition.a()).booleanValue()) {
                        MenuBuilder builder = actions;
                        ActionStore menu = builder.provider;
                        Video provider = period;
                        OverlayHost host = builder.overlays;
                        host.dismiss();
                        if (builder.repository.current.e() == null) {
                            menu.a();
                        }
                        // Unlike case 0, this call also receives the action store.
                        builder.actions.showActions(provider, view, menu);
                    }
                    return r6.l_2.a;
                }
        }
    }

}
