/*
 * Forwards a click to the stored action with the stored view, not the clicked one; kind 0 asserts
 * that view is non-null.
 */
package dev.prilaria.tv.account

import android.view.View

internal class CallbackClickListener(
    private val action: (View?) -> Any?,
    private val view: View?,
    // 0 requires a non-null view.
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> action(view!!)
            else -> action(view)
        }
    }
}
