/* Stand-in for the app maker's client library (com.dortevo.*), written from the app's call sites. */
package com.dortevo.sharedutils.helpers

/** Small string helpers of the library. */
object Helpers {
    /** Separator of stored lists; JSON text never holds it unescaped. */
    const val ARRAY_DELIM = "\u001e"

    @JvmStatic
    fun splitArray(value: String?): Array<String>? =
        value?.takeIf { it.isNotEmpty() }?.split(ARRAY_DELIM)?.filter { it.isNotEmpty() }?.toTypedArray()

    @JvmStatic
    fun mergeArray(values: Collection<String>): String = values.joinToString(ARRAY_DELIM)

    /** 0 for a missing or malformed number. */
    @JvmStatic
    fun parseFloat(value: String?): Float = value?.trim()?.toFloatOrNull() ?: 0f
}
