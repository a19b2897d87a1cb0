// androidx.media's MediaSessionCompat.unparcelWithClassLoader under the name the description copy
// calls.
package util;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

public final class BundleUtil {
    private BundleUtil() {
    }

    public static Bundle unparcel(Bundle bundle) { return MediaSessionCompat.unparcelWithClassLoader(bundle); }
}
