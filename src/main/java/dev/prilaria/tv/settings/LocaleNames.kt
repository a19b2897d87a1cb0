/*
 * Turns language and country codes into localized names and ordered option lists. Results are
 * memoized per display locale in the single HomeTabsController held in cache. parseLocale
 * underlies normalize, languageName and matchScore, and it maps three-letter bibliographic codes
 * to two-letter ones. The public lookups lock on this object. cacheFor replaces the whole cache
 * whenever a different display locale is asked for, so alternating between locales throws away
 * earlier results.
 */
package dev.prilaria.tv.settings

import java.util.IllformedLocaleException
import java.util.Locale

/** Locale-aware display names and option lists for languages and countries. */
internal object LocaleNames {
	// Language codes listed first, in a fixed order.
	val SUPPORTED_LANGUAGES =
		listOf(
			"zh",
			"zh-Hans",
			"zh-Hant",
			"en",
			"en-US",
			"en-GB",
			"ja",
			"ko",
			"es",
			"es-419",
			"fr",
			"de",
			"it",
			"pt",
			"pt-BR",
			"ru",
			"ar",
			"id",
			"th",
			"vi",
			"hi",
			"tr",
			"uk",
			"yue",
		)

	// Country codes we offer, in a fixed order.
	val SUPPORTED_COUNTRIES =
		listOf(
			"CN",
			"TW",
			"HK",
			"US",
			"GB",
			"JP",
			"KR",
			"SG",
			"CA",
			"AU",
			"DE",
			"FR",
			"IN",
			"BR",
		)

	/**
	 * Hashed once so region-code lookups cost constant time.
	 */
	val ISO_COUNTRY_CODES: Set<String> = Locale.getISOCountries().toHashSet()

	// Bibliographic ISO 639-2/B codes and their ISO 639-1 equivalents.
	// 639-1 codes (zh, en, ...) need no entry.
	val LEGACY_CODE_MAP = buildMap {
		put("alb", "sq")
		put("arm", "hy")
		put("baq", "eu")
		put("bur", "my")
		put("chi", "zh")
		put("cze", "cs")
		put("dut", "nl")
		put("fre", "fr")
		put("geo", "ka")
		put("ger", "de")
		put("gre", "el")
		put("ice", "is")
		put("mac", "mk")
		put("mao", "mi")
		put("may", "ms")
		put("per", "fa")
		put("rum", "ro")
		put("slo", "sk")
		put("tib", "bo")
		put("wel", "cy")
	}
	val lazyLegacyMap = lazy {
		LocaleNames.LEGACY_CODE_MAP
	}

	/**
	 * Cache for the expensive language/country list builds, keyed on the display locale.
	 */
	@Volatile
	var cache: LocaleCache? = null

	/**
	 * Reuses the cached controller only if it was built for this display locale; otherwise a new
	 * one replaces it, along with everything cached in it. The callers hold the lock, and the
	 * field is volatile.
	 */
	fun cacheFor(displayLocale: Locale): LocaleCache {
		val cur = cache
		if (cur != null && cur.source == displayLocale) return cur
		return LocaleCache(displayLocale).also { cache = it }
	}

	/** Parses a (possibly legacy) BCP-47 code into a Locale, or null if malformed. */
	fun parseLocale(raw: String?): Locale? {
		// Null or empty input gives null without any parsing.
		if (raw.isNullOrEmpty()) return null
		return try {
			val parsed = Locale.Builder().setLanguageTag(raw).build()
			val code =
				parsed.language
					.takeIf {
						// A tag whose language is missing or "und", such as "und-US", counts as
						// having no language and yields null.
						it.isNotEmpty() && it != "und"
					}
			when {
				code == null -> {
					null
				}

				// For example, "ger-DE" parses with language "ger", which maps to "de", and
				// setLocale keeps the region, giving de-DE. A three-letter code missing from the
				// map, such as "yue", comes back unchanged.
				code.length == 3 -> {
					// Resolve a three-letter legacy code to its two-letter equivalent, else keep as-is.
					LocaleNames.lazyLegacyMap.value[code]?.let {
						Locale.Builder().setLocale(parsed).setLanguage(it).build()
					}
						?: parsed
				}

				else -> {
					parsed
				}
			}
		} catch (_: IllformedLocaleException) {
			// Ill-formed tags, such as "en_US" with an underscore, return null instead of
			// throwing.
			null
		}
	}

	/** Canonical BCP-47 tag for [raw], or null if it can't be parsed. */
	fun normalize(raw: String?): String? = parseLocale(raw)?.toLanguageTag()

	fun normalizeTag(raw: String?): String? = normalize(raw)

	/** The language code of the tag [tag], e.g. "de" for "de-AT", or null when it has none. */
	fun forTag(tag: String): String? = parseLocale(tag)?.language

	/** The region codes the content-locale picker checks a stored region against. */
	val isoCountryCodes: Set<String> get() = ISO_COUNTRY_CODES
	val regionCodes: Set<String> get() = ISO_COUNTRY_CODES

	fun normalizeLanguage(raw: String?): String? = normalize(raw)

	/** Localized name of a country code, or the code itself when it has none. */
	fun countryName(code: String, display: Locale): String = synchronized(this) {
		// Names are memoized per code in the controller's host map, and a region the runtime
		// cannot name falls back to the code itself. A code that is neither two letters nor three
		// digits makes setRegion throw IllformedLocaleException to the caller.
		val cache = cacheFor(display).host
		cache.getOrPut(code) {
			Locale.Builder()
				.setRegion(code)
				.build()
				.getDisplayCountry(display)
				.ifBlank {
					code
				}
		}
	}

	/**
	 * Localized display name for a BCP-47 language code, or the code itself when it has none.
	 */
	fun languageName(tag: String, display: Locale): String = synchronized(this) {
		// Uses the same memoizing scheme in the controller's context map. An unparseable tag, or
		// one whose display name is blank, yields the tag itself.
		val cache = cacheFor(display).context
		cache.getOrPut(tag) {
			parseLocale(tag)
				?.getDisplayName(display)
				?.takeIf {
					it.isNotBlank()
				} ?: tag
		}
	}

	/**
	 * Supported languages first, then every other ISO language, sorted by its name in [display].
	 */
	fun languageOptions(display: Locale): List<String> = synchronized(this) {
		// The full list is built once per display locale and kept in the controller's state. ISO
		// languages are normalized to tags and collected into a set, so duplicates collapse before
		// sorting.
		val cache = cacheFor(display)
		(
			(cache.state as List<String>?)
				?: buildOptions(
					SUPPORTED_LANGUAGES,
					Locale.getISOLanguages().asSequence().mapNotNull(::normalize).toSet(),
					LocaleNameFormatter(display, 0),
				)
				.also { cache.state = it }
		)
	}

	/** [supported] in order, followed by the remaining [candidates] sorted by their display name. */
	fun buildOptions(
		supported: List<String>,
		candidates: Set<String>,
		nameFormatter: (String) -> String,
	): List<String> = supported + candidates
		.asSequence()
		.filterNot {
			// Supported codes are skipped here so that none appears twice. For example, supported
			// [en] with candidates {fr, en, de} named French, English and German gives [en, fr,
			// de].
			it in supported
		}
		.map {
			// Each name is computed once and paired with its code, so sorting does not call the
			// formatter again. Names are compared in plain String order, not by locale collation.
			it to nameFormatter(it)
		}
		.sortedBy {
			it.second
		}
		.map {
			it.first
		}
		.toList()

	/**
	 * Scores how well [candidate] matches [entry], from 4 (exact) down to 1,
	 * or -1 when they don't match.
	 */
	fun matchScore(candidate: String, entry: Locale): Int {
		// An unparseable candidate scores -1, an equal Locale scores 4, and a different language
		// always scores -1.
		val parsed = parseLocale(candidate) ?: return -1
		if (entry == parsed) return 4
		if (entry.language !=
			parsed.language
		) {
			return -1
		}
		// Scripts come from scriptOf, so zh-TW counts as Hant even without an explicit script. Two
		// known scripts that differ never match.
		val entryScript = LocaleNames.scriptOf(entry)
		val parsedScript = LocaleNames.scriptOf(parsed)
		if (entryScript.isNotEmpty() &&
			parsedScript.isNotEmpty() &&
			entryScript != parsedScript
		) {
			return -1
		}
		// For example, entry zh-Hant-TW against candidate zh-HK: both resolve to Hant, so the
		// differing region still scores 1. en-US against en-GB has no script on either side and
		// scores -1.
		if (entry.country.isNotEmpty() && parsed.country.isNotEmpty() &&
			entry.country != parsed.country
		) {
			// Different region only still matches when the script is the same.
			return if (entryScript.isNotEmpty() && entryScript ==
				parsedScript
			) {
				1
			} else {
				-1
			}
		}
		// In the remaining cases, a shared known script scores 3 (zh-TW vs zh-Hant). A candidate
		// without a region scores 2 (entry en-US vs en). Anything else scores 1 (entry en vs
		// en-US).
		return when {
			entryScript.isNotEmpty() && entryScript ==
				parsedScript -> {
				3
			}

			parsed.country
				.isEmpty() -> {
				2
			}

			else -> {
				1
			}
		}
	}

	/**
	 * An explicit script wins. Only Chinese infers one from the region: TW, HK and MO give Hant,
	 * CN and SG give Hans, and any other region gives an empty string.
	 */
	fun scriptOf(locale: Locale): String = locale.script.ifEmpty {
		when {
			locale.language !=
				"zh" -> {
				""
			}

			else -> {
				when (locale.country) {
					"TW", "HK", "MO" -> "Hant"
					"CN", "SG" -> "Hans"
					else -> ""
				}
			}
		}
	}
}
