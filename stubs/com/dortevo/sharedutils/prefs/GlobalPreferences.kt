/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.sharedutils.prefs

import android.content.Context
import android.content.SharedPreferences

/** The library's own settings file; holds the stored accounts. */
class GlobalPreferences private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("dortevo_global_prefs", Context.MODE_PRIVATE)

    /** The stored account list; empty when none is stored. */
    fun getMediaServiceAccountData(): String = prefs.getString(ACCOUNT_DATA, null) ?: ""

    fun setMediaServiceAccountData(data: String?) {
        prefs.edit().putString(ACCOUNT_DATA, data).apply()
    }

    companion object {
        private const val ACCOUNT_DATA = "media_service_account_data"

        @Volatile
        private var instance: GlobalPreferences? = null

        @JvmStatic
        fun instance(context: Context): GlobalPreferences =
            instance ?: synchronized(this) { instance ?: GlobalPreferences(context.applicationContext ?: context).also { instance = it } }

        /** The instance made by the app's first call with a context, or null before it. */
        @JvmStatic
        fun instance(): GlobalPreferences? = instance
    }
}
