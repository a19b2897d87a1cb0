// Stands in for a child of media3's MergingMediaPeriod: its track groups once prepared.
package app.util;

import app.track.TrackSet;
import java.util.List;

public class ChildPeriod implements app.media.Event {
    public final Groups trackGroups;
    public boolean prepared;

    public ChildPeriod(List<TrackSet> groups) {
        this.trackGroups = new Groups(groups);
    }

    public void assertPrepared() {
        if (!prepared) {
            throw new IllegalStateException("period not prepared");
        }
    }

    public static final class Groups {
        public final int length;
        private final List<TrackSet> groups;

        Groups(List<TrackSet> groups) {
            this.groups = groups;
            this.length = groups.size();
        }

        public TrackSet get(int index) {
            return groups.get(index);
        }
    }
}
