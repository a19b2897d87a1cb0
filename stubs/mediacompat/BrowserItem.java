// Stands in for media3-session's legacy MediaBrowserCompat.MediaItem (package-private parcel
// constructor): browsable/playable flags and the description.
package mediacompat;

import android.os.Parcel;
import android.support.v4.media.MediaDescriptionCompat;

public final class BrowserItem {
    public final int flags;
    public final MediaDescriptionCompat description;

    public BrowserItem(Parcel source) {
        flags = source.readInt();
        description = MediaDescriptionCompat.CREATOR.createFromParcel(source);
    }
}
