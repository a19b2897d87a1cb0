// Stands in for media3-session's legacy MediaSessionCompat.QueueItem (package-private parcel
// constructor): the description and the queue id.
package mediacompat;

import android.os.Parcel;
import android.support.v4.media.MediaDescriptionCompat;

public final class QueueHolder {
    public final MediaDescriptionCompat description;
    public final long id;

    public QueueHolder(Parcel source) {
        description = MediaDescriptionCompat.CREATOR.createFromParcel(source);
        id = source.readLong();
    }
}
