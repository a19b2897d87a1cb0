/*
 * Opens the term menu for one search term when the menu key is pressed, and consumes every menu
 * key event so that only the first press acts.
 */
package dev.prilaria.tv.search;

import android.view.KeyEvent;
import android.view.View;

// Context-menu key fires ACTION_DOWN on press plus
// ACTION_UP on release; collapse to a single menu open by consuming
// up events as well.
public final class MenuKeyListener implements View.OnKeyListener {

    public final SearchPage host;
    public final View view;
    public final SearchTerm item;

    public MenuKeyListener(SearchPage host, View view, SearchTerm item) {
        this.host = host;
        this.view = view;
        this.item = item;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return false;
        }
        // Only the first down event opens the menu. Repeated down events from a held key, and the
        // up event, are consumed without reopening it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            host.showTermMenu(view, item);
        }
        return true;
    }
}
