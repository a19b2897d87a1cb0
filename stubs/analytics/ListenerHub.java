// Stands in for media3's DefaultAnalyticsCollector as MultiTypeCallback reads it: its event times
// by event flag (a private field there).
package analytics;

import android.util.SparseArray;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

public class ListenerHub {
    public final SparseArray<AnalyticsListener.EventTime> eventTimes = new SparseArray<>();
}
