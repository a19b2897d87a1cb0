/*
 * Receives a picked code and changes one axis of the shared content locale, language for kind 0
 * and region otherwise, keeping the other axis. The new pair goes to
 * SettingsPage.applyContentLocale together with the holder, page and onChange callback.
 */
package dev.prilaria.tv.settings

import kotlin.jvm.internal.Ref

/**
 * Applies a content-locale axis change: [kind] 0 replaces the language, otherwise the region,
 * and the full pair goes through [SettingsPage.applyContentLocale].
 */
internal class KeyEditAction(
    private val holder: Ref.ObjectRef<ContentLocale>,
    private val page: SettingsPage,
    private val onChange: (Any?) -> Any?,
    private val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        val code = value as String
        when (kind) {
            0 -> {
                // Copy builds a new value and does not modify holder.element here.
                val updated = holder.element.copy(language = code)
                SettingsPage.applyContentLocale(holder, page, onChange, updated)
            }
            else -> {
                val updated = holder.element.copy(region = code)
                SettingsPage.applyContentLocale(holder, page, onChange, updated)
            }
        }
        return Unit
    }
}
