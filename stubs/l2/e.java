// Stands in for androidx.core's ResourcesCompat.FontCallback under the shortened name: b reports a
// failed font load on the main thread.
package l2;

import android.os.Handler;
import android.os.Looper;
import androidx.core.content.res.ResourcesCompat;

public abstract class e extends ResourcesCompat.FontCallback {
    public final void b() {
        callbackFailAsync(-3, new Handler(Looper.getMainLooper()));
    }
}
