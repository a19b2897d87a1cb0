/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.googlecommon.common.locale

import java.util.Locale

/** Language and country sent with every request (hl/gl). */
class LocaleManager private constructor() {
    @Volatile
    private var lang: String = Locale.getDefault().language.ifEmpty { "en" }

    @Volatile
    private var region: String = Locale.getDefault().country.ifEmpty { "US" }

    fun getLanguage(): String = lang

    fun getCountry(): String = region

    fun setLanguage(language: String?) {
        if (!language.isNullOrBlank()) lang = language
    }

    fun setCountry(country: String?) {
        if (!country.isNullOrBlank()) region = country
    }

    companion object {
        private val INSTANCE = LocaleManager()

        @JvmStatic
        fun instance(): LocaleManager = INSTANCE
    }
}
