/*
 * Runs as a no-argument callback. Kind 0 returns Unit, after clearing owner.overlayHandle if it
 * targets view; other kinds return isCurrentPanel's result.
 */
package dev.prilaria.tv.player

import android.view.View

/**
 * Kind 0 forgets the focus-restore target when it is [view]; any other kind asks the owner's overlays whether
 * [view] is the current panel.
 */
class ViewLifecycleAction(
    val owner: MenuBuilder,
    val view: View?,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // Kind 0 requires a non-null view; a null view throws here.
            val closedView = view!!
            if (owner.overlayHandle?.target == closedView) owner.overlayHandle = null
            Unit
        }
        else -> owner.overlays.isCurrentPanel(view!!)
    }
}
