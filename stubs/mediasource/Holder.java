// Stands in for media3's MediaSourceEventListener as MultiTypeCallback's event copy calls it.
package mediasource;

import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;

public interface Holder {
    void onLoadEvent(int windowIndex, MediaSource.MediaPeriodId periodId, MediaLoadData loadData);
}
