package dev.prilaria.tv.settings

import java.util.Locale

/** What LocaleNames builds for one display locale ([source]): country and language names, and the option lists. */
internal class LocaleCache(val source: Locale) {
    /** Country names by code. */
    val host = HashMap<String, String>()

    /** Language names by tag. */
    val context = HashMap<String, String>()

    /** The language option list, once built. */
    var state: Any? = null

    /** The region option list, once built. */
    var supportedCountries: Any? = null
}
