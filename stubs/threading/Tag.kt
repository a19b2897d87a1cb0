// Stands in for media3's Util.postOrRun as the session copy calls it.
package threading

import android.os.Handler
import androidx.media3.common.util.Util

object Tag {
    @JvmStatic
    fun post(handler: Handler, runnable: Runnable): Boolean = Util.postOrRun(handler, runnable)
}
