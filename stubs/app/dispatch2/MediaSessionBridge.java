// Stands in for media3-session's MediaSessionLegacyStub as the queue and media-button copies reach
// it: the legacy session, whose androidx.media session gets the queue.
package app.dispatch2;

import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

import app.compat.QueueItemCompat;

public class MediaSessionBridge {
    public LegacySession session;

    public static void setQueue(Object session, List<?> queue) {
        List<MediaSessionCompat.QueueItem> items = new ArrayList<>();
        for (Object entry : queue) items.add(((QueueItemCompat) entry).item);
        ((LegacySession) session).compat.setQueue(items);
    }
}
