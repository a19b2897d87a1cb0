/*
 * List listeners of the root callbacks, picked by kind. Kind 4 (DispatchedAction kind 11): while a
 * play order waits for its playlist to load, each update of the list runs the pick again, so the
 * order is handed on once enough has loaded (PlaylistOptions.selectOrder).
 */
package dev.prilaria.tv

import dev.prilaria.tv.browse.PlaylistOptions

class DispatchedListener(val kind: Int, val owner: Any?) : (Any?) -> Unit {
    override fun invoke(state: Any?) {
        val options = owner as PlaylistOptions
        options.pendingOrder?.let { options.selectOrder(it) }
    }
}
