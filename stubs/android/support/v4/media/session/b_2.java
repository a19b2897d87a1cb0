// androidx.media's MediaSessionCompat.unparcelWithClassLoader under the name the description copy
// calls: the bundle with the session's class loader set and its contents unparcelled.
package android.support.v4.media.session;

import android.os.Bundle;

public final class b_2 {
    private b_2() {
    }

    public static Bundle w(Bundle bundle) { return MediaSessionCompat.unparcelWithClassLoader(bundle); }
}
