/*
 * View-bound actions of the player's menus and the settings' diagnostics sheet, picked by kind.
 * Kind 4 (anchor, context): a subscribe or unsubscribe from the more menu failed (the argument
 * tells which), so a toast says so while the menu's anchor still shows. Kind 6 (settings, opener):
 * the diagnostics sheet's clear row deletes the stored crash reports and shows the sheet again
 * without them.
 */
package dev.prilaria.tv.player

import android.content.Context
import android.view.View
import dev.prilaria.tv.R
import dev.prilaria.tv.settings.SettingsScreenState
import dev.prilaria.tv.ui.UiHelper
import java.io.File

class PlayerViewAction(private val kind: Int, private val first: Any?, private val second: Any?) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            4 -> {
                val anchor = first as View
                val context = second as Context
                if (anchor.isShown) {
                    val action = context.getString(
                        if (value as Boolean) R.string.channel_subscribe else R.string.channel_unsubscribe,
                    )
                    UiHelper.showToast(context, context.getString(R.string.channel_subscription_failed, action))
                }
            }
            6 -> {
                val settings = first as SettingsScreenState
                val opener = second as View
                // The reports live in the file the activity's crash reporter writes.
                File(opener.context.filesDir, "crashes.log").delete()
                settings.rows.overlays.dismiss()
                PlayerCallbackAdapter(13, settings).invoke(opener)
            }
        }
        return Unit
    }
}

/** The diagnostics sheet's clear row under the name PlayerCallbackAdapter builds it by. */
typealias ClearCrashesAction = PlayerViewAction
