/*
 * Text watcher shared by three owners, chosen by kind. Kinds 0 and 1 react after each edit by
 * calling onInputChanged on the playlist edit page or onQueryChanged on the search page. Any other
 * kind works on an androidx SearchView while the change is happening. Kinds 0 and 1 do nothing
 * before or during a change, and other kinds do nothing after it.
 */
package dev.prilaria.tv.browse;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.widget.SearchView;

import dev.prilaria.tv.search.SearchPage;

public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    /**
     * Its runtime type must follow kind: PlaylistEditPage for 0, SearchPage for 1 and SearchView
     * otherwise.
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
                {
                    SearchView searchView = (SearchView) target;
                    // Stores the current text of z into i0 and tests that text, not the s
                    // argument, for emptiness. The negated result is passed to u.
                    boolean empty = TextUtils.isEmpty(searchView.i0 = searchView.z.getText());
                    searchView.u(!empty);
                    boolean h0 = searchView.h0;
                    // G gets visibility 0, and E gets 8, only when h0 is set, a0 is clear and the
                    // text is empty. In every other case G gets 8 and E keeps its current
                    // visibility.
                    int visibility = 8;
                    if (h0 && !searchView.a0 && empty) {
                        searchView.E.setVisibility(8);
                        visibility = 0;
                    }
                    searchView.G.setVisibility(visibility);
                    searchView.q();
                    searchView.t();
                    s.toString();
                    break;
                }
        }
    }
    
    @Override
    public final void afterTextChanged(Editable e) {
        switch (kind) {
            case 0:
                ((PlaylistEditPage) target).onInputChanged();
                return;
            case 1:
                ((SearchPage) target).onQueryChanged();
                return;
            default:
                return;
        }
    }
}
