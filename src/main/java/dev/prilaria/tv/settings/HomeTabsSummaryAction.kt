/*
 * Packs the arguments for KeyHandler.updateHomeTabsSummary into a no-argument function, so the
 * summary refresh can be passed along and run later.
 */
package dev.prilaria.tv.settings

import android.content.Context
import dev.prilaria.tv.content.HomeTabSettings
import kotlin.jvm.internal.Ref

internal class HomeTabsSummaryAction(
    private val homeTabSettings: HomeTabSettings,
    private val summaryView: Ref.ObjectRef<*>,
    private val context: Context,
) : () -> Unit {
    override
fun invoke() = KeyHandler.updateHomeTabsSummary(
        homeTabSettings,
        summaryView,
        context,
    )
}
