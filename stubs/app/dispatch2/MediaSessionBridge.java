// Stands in for media3-session's MediaSessionLegacyStub as the queue copy publishes through it: the
// legacy session (MediaSessionCompat) whose queue is set.
package app.dispatch2;

import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

import app.compat.QueueItemCompat;

public class MediaSessionBridge {
    public Object session;

    public static void setQueue(Object session, List<?> queue) {
        List<MediaSessionCompat.QueueItem> items = new ArrayList<>();
        for (Object entry : queue) items.add(((QueueItemCompat) entry).item);
        ((MediaSessionCompat) session).setQueue(items);
    }
}
