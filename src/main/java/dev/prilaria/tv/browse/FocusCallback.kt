/*
 * Acts on a callback value through its owner: the hint refresh does nothing when the owner has no
 * menu store, and the focus branch needs the value to be a Notification, whose video the session
 * focuses in FOCUS mode.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.content.FocusMode
import dev.prilaria.tv.content.Notification

// Kinds 0 and 1 refresh the menu hint; any other kind focuses the item's video.
class FocusCallback(val owner: VideoActionMenus, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                owner.menuStore?.showMenuHint()
            }

            1 -> {
                owner.menuStore?.showMenuHint()
            }

            else -> {
                owner.session.prefetch((value as Notification).video, FocusMode.FOCUS)
            }
        }
    }
}
