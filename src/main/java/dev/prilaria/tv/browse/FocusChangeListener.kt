/*
 * Focus-change callbacks bound to an owner, chosen by kind. Kind 3 is the search page's query
 * field: the field is made focusable only to take the focus for typing (SearchPage.onError), so
 * once the focus leaves it, it stops being focusable and D-pad moves pass it by again.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.search.SearchPage

class FocusChangeListener(val kind: Int, val owner: Any?) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (kind == 3 && !hasFocus) {
            val field = (owner as SearchPage).queryInput
            field.isFocusable = false
            field.isFocusableInTouchMode = false
        }
    }
}
