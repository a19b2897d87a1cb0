// androidx.media's MediaSessionCompat.QueueItem (final there), built from the queue copy's
// description.
package app.compat;

import android.support.v4.media.session.MediaSessionCompat;

public final class QueueItemCompat {
    public final MediaSessionCompat.QueueItem item;

    public QueueItemCompat(DescriptionCompat description, long id) {
        this.item = new MediaSessionCompat.QueueItem(description.description, id);
    }
}
