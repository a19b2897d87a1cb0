package dev.prilaria.tv.settings

import android.content.Context
import android.widget.TextView
import dev.prilaria.tv.R
import dev.prilaria.tv.content.HomeTabSettings
import kotlin.jvm.internal.Ref

/** The home-tabs row's summary, for the editor's refresh callback. */
internal object KeyHandler {
    /** Writes "shown of all" tabs into the row's value view held by [summary]. */
    fun updateHomeTabsSummary(settings: HomeTabSettings, summary: Ref.ObjectRef<*>, context: Context) {
        val tabs = settings.tabs()
        (summary.element as TextView).text =
            context.getString(R.string.pref_home_tabs_summary, tabs.count { it.shown }, tabs.size)
    }
}
