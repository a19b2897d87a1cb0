/*
 * Checks LocaleNames: the language list order, display names, tag normalization and the score
 * given to a candidate tag against a locale entry. The supported languages must come first; the
 * rest must have no duplicates and be sorted by English name.
 */
package dev.prilaria.tv.settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Locale

class LocaleNamesTest {
    @Test
    fun languageListStartsWithTheSupportedOnesThenIsSortedByName() {
        val options = LocaleNames.languageOptions(Locale.ENGLISH)
        assertEquals(LocaleNames.SUPPORTED_LANGUAGES, options.take(LocaleNames.SUPPORTED_LANGUAGES.size))
        val rest = options.drop(LocaleNames.SUPPORTED_LANGUAGES.size)
        // The languages after the supported ones contain no duplicate and no supported language.
        assertEquals(rest.size, rest.toSet().size)
        assertEquals(false, rest.any { it in LocaleNames.SUPPORTED_LANGUAGES })
        val names = rest.map { LocaleNames.languageName(it, Locale.ENGLISH) }
        assertEquals(names.sorted(), names)
        // The region is shown in parentheses, and names are given in the display locale.
        assertEquals("Deutsch (Österreich)", LocaleNames.languageName("de-AT", Locale.GERMAN))
        // An underscore form is not a valid tag and comes back unchanged as its own name.
        assertEquals("en_US", LocaleNames.languageName("en_US", Locale.ENGLISH))
        assertEquals("Japan", LocaleNames.countryName("JP", Locale.ENGLISH))
    }

    @Test
    fun tagsAreNormalizedWithLegacyCodesMapped() {
        // The legacy code "ger" becomes "de"; "und" with a region, underscore forms and empty
        // input all give null.
        assertEquals("de-DE", LocaleNames.normalize("ger-DE"))
        assertEquals("yue", LocaleNames.normalize("yue"))
        assertNull(LocaleNames.normalize("und-US"))
        assertNull(LocaleNames.normalize("en_US"))
        assertNull(LocaleNames.normalize(""))
    }

    @Test
    fun matchScoresFollowLanguageScriptAndRegion() {
        // The first argument is the candidate tag, the second is the entry's locale.
        fun score(candidate: String, entry: String) = LocaleNames.matchScore(candidate, Locale.forLanguageTag(entry))
        // An exact match scores 4, and a region that fits the entry's script scores 3.
        assertEquals(4, score("en-US", "en-US"))
        assertEquals(3, score("zh-TW", "zh-Hant"))
        // A bare candidate against a regional entry scores 2, and the reverse scores 1.
        assertEquals(2, score("en", "en-US"))
        assertEquals(1, score("en-US", "en"))
        assertEquals(1, score("zh-HK", "zh-Hant-TW"))
        // A clash of region or language, or a malformed candidate, scores -1.
        assertEquals(-1, score("en-GB", "en-US"))
        assertEquals(-1, score("zh-CN", "zh-TW"))
        assertEquals(-1, score("fr", "en"))
        assertEquals(-1, score("x_y", "en"))
    }
}
