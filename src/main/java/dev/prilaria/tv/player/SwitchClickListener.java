/*
 * Click handler that flips a TvSwitch and passes the new checked value to a callback.
 */
package dev.prilaria.tv.player;

import android.view.View;

import dev.prilaria.tv.shell.OverlayHost;
import dev.prilaria.tv.ui.TvSwitch;
import kotlin.jvm.functions.Function1;

/** Toggles a switch row and reports the new state to the callback. */
public final class SwitchClickListener implements View.OnClickListener {
    public final OverlayHost host;
    public final View anchor;
    public final TvSwitch toggle;
    public final Function1 callback;

    public SwitchClickListener(OverlayHost host, View anchor, TvSwitch toggle, Function1 callback) {
        this.host = host;
        this.anchor = anchor;
        this.toggle = toggle;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored unless the host reports that anchor's panel is the current one.
        if (!host.isCurrentPanel(anchor)) return;
        TvSwitch sw = toggle;
        boolean next = !sw.getChecked();
        // The switch is updated before the callback runs, so it already shows the new state when
        // callback.invoke is called.
        sw.setChecked(next, true);
        Boolean value = next;
        callback.invoke(value);
    }
}
