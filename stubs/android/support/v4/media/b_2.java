// Stands in for androidx.media's MediaDescriptionCompat.Api23Impl (package-private there): the
// framework description's media URI.
package android.support.v4.media;

import android.media.MediaDescription;
import android.net.Uri;

public final class b_2 {
    private b_2() {
    }

    public static Uri a(MediaDescription d) { return d.getMediaUri(); }
}
