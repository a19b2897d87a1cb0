/*
 * Maps a code to a localized name in displayLocale. Mode 0 gives a language name and any other
 * mode a country name; a non-String code throws ClassCastException.
 */
package dev.prilaria.tv.settings

import java.util.Locale

internal class LocaleNameFormatter(val displayLocale: Locale, val mode: Int) :
    (Any?) -> String {
    override fun invoke(code: Any?): String =
        when (mode) {
            0 -> LocaleNames.languageName(code as String, displayLocale)
            else -> LocaleNames.countryName(code as String, displayLocale)
        }
}
