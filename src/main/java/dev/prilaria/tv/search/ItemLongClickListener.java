/*
 * Opens the term menu for the stored view and search term on a long press, and returns true so the
 * long press counts as handled.
 */
package dev.prilaria.tv.search;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final SearchPage host;
    public final View view;
    public final SearchTerm item;

    public ItemLongClickListener(SearchPage host, View view, SearchTerm item) {
        this.host = host;
        this.view = view;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v) {
        host.showTermMenu(view, item);
        return true;
    }
}
