/*
 * Runs one of two steps on a channel menu whose callbacks share controlRef and resultRef. Mode 0
 * drops a pending control and rebuilds the menu. Mode 1 opens the pending control's sheet. The two
 * public constructors take the same values and differ only in parameter order, and that order
 * picks the mode, so callers must pass arguments in exactly one of the two orders.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.view.View
import dev.prilaria.tv.ActionDispatchLambda
import dev.prilaria.tv.content.Channel
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

public class DialogActionHandler private constructor(
    // 0: drop the pending control and rebuild the channel menu; 1: show the control's sheet.
    public val mode: Int,
    public val controlRef: Ref.ObjectRef<Any?>,
    public val overlay: RowSheet,
    public val host: VideoActionMenus,
    public val view: View,
    public val repository: Channel,
    public val context: Context,
    public val resultRef: Ref.ObjectRef<Any?>,
) : Function0<Any> {

    public constructor(
        // mode = 1
        controlRef: Ref.ObjectRef<Any?>,
        overlay: RowSheet,
        host: VideoActionMenus,
        view: View,
        repository: Channel,
        context: Context,
        resultRef: Ref.ObjectRef<Any?>,
    ) : this(
        mode = 1,
        controlRef = controlRef,
        overlay = overlay,
        host = host,
        view = view,
        repository = repository,
        context = context,
        resultRef = resultRef,
    )

    public constructor(
        // mode = 0
        controlRef: Ref.ObjectRef<Any?>,
        overlay: RowSheet,
        repository: Channel,
        context: Context,
        resultRef: Ref.ObjectRef<Any?>,
        host: VideoActionMenus,
        view: View,
    ) : this(
        mode = 0,
        controlRef = controlRef,
        overlay = overlay,
        host = host,
        view = view,
        repository = repository,
        context = context,
        resultRef = resultRef,
    )

    override fun invoke(): Any {
        when (mode) {
            0 -> {
                // With nothing pending this returns false and does nothing, so repeated calls are
                // harmless. Clearing the element before the rebuild means populateChannelMenu
                // receives an empty controlRef.
                if (controlRef.element == null) return false
                controlRef.element = null
                VideoActionMenus.showChannelMenu(controlRef, overlay, host, view, repository, context, resultRef)
                return true
            }
            else -> {
                // With no stored control this fails the same way reading an unset lateinit would.
                // A stored element that is not a ChannelSubscribeController makes the cast throw.
                val element = controlRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property control has not been initialized")
                val control = element as ChannelSubscribeController
                val dispatch = ActionDispatchLambda(overlay, host, view, repository, 1)
                val action = PreferenceChangeHandler(context, 0)
                // The LoadCallback receives the same resultRef, controlRef, overlay and host, so
                // what the sheet produces goes back through the shared refs.
                control.showSheet(dispatch, action, LoadCallback(resultRef, overlay, repository, context, controlRef, host, view, 1))
                return Unit
            }
        }
    }
}
