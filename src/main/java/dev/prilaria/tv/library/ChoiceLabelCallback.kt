/*
 * Applies a newly chosen value: it stores the value in selectedRef, sets the label from m_2.localeCaption with
 * the choices and formatting inputs, then calls onChanged, so the listener already finds the new
 * value in selectedRef.
 */
package dev.prilaria.tv.library

import dev.prilaria.tv.settings.SettingRows as m_2
import android.widget.TextView
import java.util.Locale
import kotlin.jvm.internal.Ref

class ChoiceLabelCallback(
    private val selectedRef: Ref.ObjectRef<String>,
    private val label: TextView,
    private val onChanged: (String) -> Unit,
    private val choices: List<*>,
    private val formatFlag: Boolean,
    private val locale: Locale,
    private val formatter: m_2,
) : (String) -> Unit {
    override fun invoke(value: String) {
        selectedRef.element = value
        label.text = m_2.localeCaption(choices, formatFlag, locale, formatter, value)
        onChanged(value)
    }
}
