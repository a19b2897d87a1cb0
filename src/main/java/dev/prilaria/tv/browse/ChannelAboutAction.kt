/*
 * Channel action with two kinds. Kind 0 shows a QR sheet with the channel's title and URL and
 * passes it a kind 1 action. When triggered, that action opens the owner's About sheet for the
 * same URL at the same anchor. Kind 0 returns Unit and kind 1 returns true.
 */
package dev.prilaria.tv.browse

import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.content.ChannelLink
import dev.prilaria.tv.ui.UiHelper

class ChannelAboutAction(
    val owner: ChannelAboutController,
    val anchorView: View,
    val channel: ChannelLink,
    val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val l1 = this.owner
                val n1 = this.channel

                val a = l1.overlays
                val a1 = n1.title
                val b = n1.url
                val string = l1.context.getString(R.string.channel_about_scan)
                val m = this.anchorView

                UiHelper.showQrSheet(
                    a,
                    m,
                    a1,
                    b,
                    string,
                    restoreTo = ChannelAboutAction(l1, m, n1, 1),
                )
                return kotlin.Unit
            }
            else -> {
                val b = this.channel.url
                val m = this.anchorView
                this.owner.showAbout(m, b)
                return true
            }
        }
    }
}
