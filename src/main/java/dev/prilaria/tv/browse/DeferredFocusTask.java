/*
 * Holds all the arguments for a text sheet and shows it only when a() runs. The stored host,
 * anchor, title, subtitle, items, callback and position are passed to
 * OverlayPresenter.showTextSheet with the last flag set to true. a() always returns Boolean.TRUE.
 */
package dev.prilaria.tv.browse;

import kotlin.jvm.functions.Function0;

import android.view.View;

import dev.prilaria.tv.shell.OverlayHost;

import java.util.List;

public final class DeferredFocusTask implements Function0<Object> {
    public final OverlayHost host;
    public final View view;
    public final String title;
    public final String subtitle;
    /**
     * Stored as Object but always assigned a List by the constructor, so the cast in a() holds.
     */
    public final Object items;
    public final BrowseActionHandler callback;
    public final int position;
    public DeferredFocusTask(OverlayHost host, View view, String title, String subtitle, List items, BrowseActionHandler callback, int position) {
        this.host = host;
        this.view = view;
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
        this.callback = callback;
        this.position = position;
    }
    
    @Override
    public final Object invoke() {
        OverlayPresenter.showTextSheet(host, view, title, subtitle, (List) items, callback, position, true);
        return Boolean.TRUE;
    }
}
