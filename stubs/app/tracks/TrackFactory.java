// Stands in for media3's DefaultTrackSelector.TrackInfo.Factory: the tracks of one group.
package app.tracks;

import com.google.common.collect.ImmutableList;

import app.model.Buffer;

public interface TrackFactory {
    ImmutableList<?> buildSampleQueue(int groupIndex, Buffer group, int[] support);
}
