// Stands in for media3's Log.w as the string helpers call it: a warning under the tag.
package mediautil

import androidx.media3.common.util.Log

object Log2 {
    @JvmStatic
    fun log(tag: String, message: String) = Log.w(tag, message)
}
