// Stands in for the shortened media3 player internals that SwitchRunnable kind 4 reaches: the
// analytics dispatcher that stamps an event time and sends an event to the analytics listeners.
package host

import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener

class PlayerHost(val events: Events) {
    interface Events {
        fun newEventTime(): AnalyticsListener.EventTime
        fun dispatch(eventTime: AnalyticsListener.EventTime, eventFlag: Int, event: ListenerSet.Event<AnalyticsListener>)
    }
}
