/*
 * Casts the target to a page type chosen by mode and acts only on the listed action ids. It
 * returns true only when it acted, so any other id falls through to the text field's default
 * handling.
 */
package dev.prilaria.tv.browse;

import android.view.KeyEvent;
import android.widget.TextView;

import dev.prilaria.tv.search.SearchPage;
import dev.prilaria.tv.shell.ShellPage;

// Handles the keyboard action of a page's text field. Action ids:
// 3 = IME_ACTION_SEARCH, 6 = IME_ACTION_DONE.
public final class EditorActionAdapter implements TextView.OnEditorActionListener {
    /**
     * 0 selects the playlist edit page and every other value selects the search page. The target
     * passed in must match, or the cast fails with a ClassCastException when the first action
     * arrives.
     */
    public final int mode;
    public final ShellPage target;
    public EditorActionAdapter(ShellPage target, int mode) {
        this.mode = mode;
        this.target = target;
    }
    
    @Override
    public final boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        switch (mode) {
            case 0:
                {
                    PlaylistEditPage page = (PlaylistEditPage) target;
                    boolean handled;
                    if (actionId == 6) {
                        page.onLoadStart();
                        handled = true;
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            default:
                {
                    SearchPage page = (SearchPage) target;
                    boolean handled;
                    // Search and done both submit the query here, while on the playlist edit page
                    // only done is acted on.
                    if (actionId != 3 && actionId != 6) {
                        handled = false;
                    } else {
                        page.prepareSearch();
                        // Each submission clears the pending focus term after prepareSearch and before
                        // runSearch, which is given the value of getQuery at that moment.
                        page.setFocusTerm(null);
                        page.runSearch(page.getQuery());
                        handled = true;
                    }
                    return handled;
                }
        }
    }
}
