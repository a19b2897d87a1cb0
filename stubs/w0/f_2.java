// Stands in for the protected members of media3's DefaultAnalyticsCollector that its release
// runnable calls: R makes the event time, W sends an event, f is the listener set released after.
package w0;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

public class f_2 {
    public final Listeners f = new Listeners();
    public int lastEvent;

    public AnalyticsListener.EventTime R() {
        return null;
    }

    public void W(AnalyticsListener.EventTime time, int event, Object action) {
        lastEvent = event;
    }

    public static class Listeners {
        public boolean released;

        public void d() {
            released = true;
        }
    }
}
