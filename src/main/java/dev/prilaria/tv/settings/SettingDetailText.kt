/*
 * Gives a settings row its text from string resources, chosen by the fixed kind given at
 * construction.
 */
package dev.prilaria.tv.settings

import android.content.Context
import common.SettingRows
import dev.prilaria.tv.R
import dev.prilaria.tv.focus.FocusScope

/** Detail text for some chosen options, or an option's label; [kind] selects which. */
internal class SettingDetailText(private val scope: SettingRows, private val kind: Int) : (Any?) -> Any? {
    /**
     * Kinds 0 and 1 give detail text for one option only and null for every other. Any other kind
     * casts the value to IndexProvider and resolves its labelRes.
     */
    override fun invoke(index: Any?): Any? = when (kind) {
        0 -> if ((index as HdrPreference) == HdrPreference.AUTO) context().getString(R.string.hdr_preference_auto_detail) else null
        1 -> if ((index as SettingsLabel) == SettingsLabel.ALWAYS) context().getString(R.string.frame_rate_always_detail) else null
        else -> context().getString((index as IndexProvider).labelRes())
    }

    /**
     * Resolves the Context through the rows' focusScope, which must be a FocusScope or the cast
     * throws.
     */
    private fun context(): Context = (scope.focusScope as FocusScope).context
}
