/*
 * Text watcher shared by three owners, chosen by kind. Kinds 0 and 1 react after each edit by
 * calling onInputChanged on the playlist edit page or onQueryChanged on the search page. Any other
 * kind did SearchView's own work while the change happened; that copy is left out. Kinds 0 and 1
 * do nothing before or during a change.
 */
package dev.prilaria.tv.browse;

import android.text.Editable;
import android.text.TextWatcher;


import dev.prilaria.tv.search.SearchPage;

public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    /**
     * Its runtime type must follow kind: PlaylistEditPage for 0, SearchPage for 1.
     */
    public final Object target;
    public SearchTextWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (kind) {
        }
    }
    
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0:
            case 1:
                break;
            default:
                // A copy of AppCompat SearchView's own watcher stood here; it reads the view's
                // private fields, so it is left out (nothing builds this kind).
                break;
        }
    }
    
    @Override
    public final void afterTextChanged(Editable e) {
        switch (kind) {
            case 0:
                ((PlaylistEditPage) target).updatePlaceholder();
                return;
            case 1:
                ((SearchPage) target).onQueryChanged();
                return;
            default:
                return;
        }
    }
}
