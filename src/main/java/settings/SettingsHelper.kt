/*
 * The settings step ActionTask kind 4 runs once an option is held. Nothing in the app builds that
 * kind and nothing tells what the step applies, so it applies nothing.
 */
package settings

import android.content.Context
import dev.prilaria.tv.ShellController
import dev.prilaria.tv.ui.RowSheet
import kotlin.jvm.internal.Ref

object SettingsHelper {
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun selectOption(
        selection: Ref.ObjectRef<*>, sheet: RowSheet, context: Context, panel: Ref.ObjectRef<*>,
        player: Ref.ObjectRef<*>, shell: ShellController, value: Int,
    ) = Unit
}
