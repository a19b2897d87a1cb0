/*
 * Runs one of two view-bound reactions, picked by kind: kind 0 removes a posted Runnable from the
 * view, and any other kind shows a toast for a failed subscribe or unsubscribe.
 */
package dev.prilaria.tv.browse

import android.content.Context
import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.ui.UiHelper

class ViewCallback(
    private val view: View,
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val runnable = p1 as Runnable
                view.removeCallbacks(runnable)
                return Unit
            }
            else -> {
                val enabled = p1 as Boolean
                // The toast appears only while the view is shown; enabled true names the subscribe
                // action in the message.
                if (view.isShown) {
                    val context = view.context
                    val action = context.getString(
                        if (enabled) R.string.channel_subscribe else R.string.channel_unsubscribe,
                    )
                    val message = context.getString(
                        R.string.channel_subscription_failed,
                        action,
                    )
                    UiHelper.showToast(context, message)
                }
                return Unit
            }
        }
    }
}

/**
 * The channel menu's subscribe result, bound to a context instead of a view: kind 0 shows the same
 * failed subscribe or unsubscribe toast as [ViewCallback].
 */
class PreferenceChangeHandler(
    private val context: Context,
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        if (kind == 0) {
            val action = context.getString(
                if (p1 as Boolean) R.string.channel_subscribe else R.string.channel_unsubscribe,
            )
            UiHelper.showToast(context, context.getString(R.string.channel_subscription_failed, action))
        }
        return Unit
    }
}
