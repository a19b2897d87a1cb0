/*
 * The channel popup's two callbacks over the same state (BrowsePresenter.showChannelPopup). Built
 * with the confirmation Ref first, it redraws the popup (populateChannelMenu). Built with the
 * controller Ref first, it is the subscription row's action: it subscribes, asks to sign in, or
 * stores the unsubscribe step in pendingConfirm and redraws, so the popup asks for confirmation.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.view.View
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

class PopupRefresh private constructor(
    val subscribes: Boolean,
    val pendingConfirm: Ref.ObjectRef<(() -> Unit)?>,
    val sheet: RowSheet,
    val channel: Channel,
    val context: Context,
    val controlRef: Ref.ObjectRef<ChannelSubscribeController>,
    val presenter: BrowsePresenter,
    val anchor: View,
) : () -> Unit {

    constructor(
        pendingConfirm: Ref.ObjectRef<(() -> Unit)?>,
        sheet: RowSheet,
        channel: Channel,
        context: Context,
        controlRef: Ref.ObjectRef<ChannelSubscribeController>,
        presenter: BrowsePresenter,
        anchor: View,
    ) : this(false, pendingConfirm, sheet, channel, context, controlRef, presenter, anchor)

    constructor(
        controlRef: Ref.ObjectRef<ChannelSubscribeController>,
        sheet: RowSheet,
        presenter: BrowsePresenter,
        anchor: View,
        channel: Channel,
        context: Context,
        pendingConfirm: Ref.ObjectRef<(() -> Unit)?>,
    ) : this(true, pendingConfirm, sheet, channel, context, controlRef, presenter, anchor)

    override fun invoke() {
        if (subscribes) {
            controlRef.element.withSubscription(
                presenter::signIn,
                ViewCallback(anchor, 1),
                { proceed ->
                    @Suppress("UNCHECKED_CAST")
                    val confirmed = proceed as () -> Any?
                    pendingConfirm.element = { confirmed() }
                    redraw()
                },
            )
        } else {
            redraw()
        }
    }

    private fun redraw() =
        BrowsePresenter.populateChannelMenu(pendingConfirm, sheet, presenter, anchor, channel, context, controlRef)
}
