// Stands in for media3's MediaSourceEventListener.EventDispatcher as the event copy reads it: the
// window index and media period of the events.
package app.dispatch2;

import androidx.media3.exoplayer.source.MediaSource;

public final class EventRecord {
    public final int windowIndex;
    public final MediaSource.MediaPeriodId periodId;

    public EventRecord(int windowIndex, MediaSource.MediaPeriodId periodId) {
        this.windowIndex = windowIndex;
        this.periodId = periodId;
    }
}
