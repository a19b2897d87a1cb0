package prefs

import app.PrefsStore

/**
 * The `hints` preferences the menu hint reads: whether it was retired, how often it was shown,
 * and whether it already showed in this run ([shown]).
 */
class HintStore(val store: PrefsStore) {
    var shown = false

    fun getFlag(key: String): Boolean? =
        if (store.prefs.contains(key)) store.prefs.getBoolean(key, false) else null

    fun getValue(key: String): String? = store.prefs.all[key]?.toString()

    fun update(values: Map<String, *>) = store.putAll(values)
}
