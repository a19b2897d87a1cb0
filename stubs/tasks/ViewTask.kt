// Stands in for the shortened media3 analytics event that SwitchRunnable kind 4 sends with event
// 1034 (AnalyticsListener.EVENT_DROPPED_SEEKS_WHILE_SCRUBBING): it reports the count to a listener.
package tasks

import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener

class ViewTask(
    private val eventTime: AnalyticsListener.EventTime,
    private val value: Int,
    private val kind: Int,
    private val marker: Char,
) : ListenerSet.Event<AnalyticsListener> {
    override fun invoke(listener: AnalyticsListener) {
        listener.onDroppedSeeksWhileScrubbing(eventTime, value)
    }
}
