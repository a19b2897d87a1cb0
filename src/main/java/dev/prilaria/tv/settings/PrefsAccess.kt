/*
 * The reads and writes the settings files make on the app's preferences wrapper (app.PrefsStore),
 * under the names they call them by.
 */
package dev.prilaria.tv.settings

import android.content.SharedPreferences
import app.PrefsStore

val PrefsStore.preferences: SharedPreferences get() = prefs

/** The stored Boolean, or null when the key is absent. */
fun PrefsStore.getBooleanPref(key: String): Boolean? = if (prefs.contains(key)) prefs.getBoolean(key, false) else null

fun PrefsStore.writePreferences(values: Map<String, *>) = putAll(values)

fun PrefsStore.saveValues(values: Map<String, *>) = putAll(values)

fun PrefsStore.write(values: Map<String, *>) = putAll(values)

/** The content-locale preferences, as MainActivity names them. */
typealias DisplaySettings = PreferenceHolder

/** The content-locale preferences, as the activity's suppliers name them. */
typealias ContentLocaleSettings = PreferenceHolder

/** The playback defaults store, as MainActivity names it. */
typealias PlaybackDefaultsStore = SettingsStore

/** The start-page store, as MainActivity names it. */
typealias StartPageStore = StartPageReader

internal typealias LocaleCodes = LocaleNames
internal typealias LanguageNames = LocaleNames
