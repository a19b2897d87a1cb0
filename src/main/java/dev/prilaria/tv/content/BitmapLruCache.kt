/*
 * Every variant sizes entries by Bitmap.byteCount, so the LruCache capacity is a byte budget.
 */
package dev.prilaria.tv.content

import android.graphics.Bitmap
import android.util.LruCache

class BitmapLruCache(size: Int, val variant: Int) : LruCache<String, Bitmap>(size) {
    override fun sizeOf(key: String, value: Bitmap) = when (variant) {
        0 -> value.byteCount
        1 -> value.byteCount
        else -> value.byteCount
    }
}

/** The bitmap cache under the name some callers use. */
typealias BitmapCache = BitmapLruCache
