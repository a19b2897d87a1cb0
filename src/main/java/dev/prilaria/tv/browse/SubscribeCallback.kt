/*
 * Subscription state listener of the channel popup: every new state redraws the popup while it
 * is showing.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.view.View
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

class SubscribeCallback(
    val pendingConfirm: Ref.ObjectRef<(() -> Unit)?>,
    val sheet: RowSheet,
    val channel: Channel,
    val context: Context,
    val controlRef: Ref.ObjectRef<ChannelSubscribeController>,
    val presenter: BrowsePresenter,
    val anchor: View,
    val kind: Int,
) : (SubscriptionState) -> Unit {
    override fun invoke(state: SubscriptionState) {
        if (sheet.isShowing) {
            BrowsePresenter.populateChannelMenu(pendingConfirm, sheet, presenter, anchor, channel, context, controlRef)
        }
    }
}
