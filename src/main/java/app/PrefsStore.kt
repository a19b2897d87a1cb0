package app

import android.content.Context
import android.content.SharedPreferences

/**
 * One named preferences file of the app: read through [prefs], written as one batch through
 * [putAll]. A null value removes its key.
 */
class PrefsStore(context: Context, name: String) {
    val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun putAll(values: Map<String, *>) {
        val editor = prefs.edit()
        for ((key, value) in values) {
            when (value) {
                null -> editor.remove(key)
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        editor.apply()
    }
}
