// Stands in for media3's AnalyticsListener as MultiTypeCallback's listener-set copy calls it: the
// batched events, a load event and a format change.
package analytics;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.MediaLoadData;

import mediacommon.EngineHolder;

public interface PlaybackSource {
    void onEvents(Player player, AnalyticsListener.Events events);

    void onLoadData(AnalyticsListener.EventTime eventTime, MediaLoadData loadData);

    void onFormatChanged(AnalyticsListener.EventTime eventTime, EngineHolder format);
}
