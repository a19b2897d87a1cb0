/*
 * Sheet callback whose kind is fixed by which constructor built it. Kind 0 detaches a closed sheet
 * from its PlaylistMenu. Kind 1 hides the sheet and pushes a PlaylistEditPage for the menu's
 * current video.
 */
package dev.prilaria.tv.browse

import dev.prilaria.tv.ui.RowSheet

class OverlayCallback private constructor(
    val kind: Int,
    val overlay: RowSheet,
    val state: PlaylistMenu,
) : Function0<Any?> {
    /**
     * Argument order alone picks the kind: state first gives 0, overlay first gives 1.
     */
    constructor(state: PlaylistMenu, overlay: RowSheet) : this(0, overlay, state)
    constructor(overlay: RowSheet, state: PlaylistMenu) : this(1, overlay, state)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val l1 = this.overlay
                val m2 = this.state
                // Compares by identity, so a callback from an older sheet can't clear a newer
                // sheet that replaced it.
                if (m2.sheet === l1) {
                    m2.sheet = null
                    m2.canDelete = false
                }
                return kotlin.Unit
            }
            else -> {
                val l1 = this.overlay
                l1.hide()
                val m2 = this.state
                m2.player.pushPage(
                    PlaylistEditPage(
                        m2.repository,
                        null,
                        m2.node.page.playlist,
                        VideoFeedHandler(m2, 2)::invoke
                    )
                )
                return kotlin.Unit
            }
        }
    }
}
