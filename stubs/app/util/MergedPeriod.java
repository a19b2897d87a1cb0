// Stands in for media3's MergingMediaPeriod as the merged holder copy reads it: its children, the
// count still preparing, the merged track groups and the callback told about them.
package app.util;

import java.util.List;

public final class MergedPeriod {
    public final List<ChildPeriod> children;
    public int pendingChildren;
    public app.media.Snapshot trackGroups;
    public final Callback callback;

    public MergedPeriod(List<ChildPeriod> children, Callback callback) {
        this.children = children;
        this.pendingChildren = children.size();
        this.callback = callback;
    }

    public interface Callback {
        void onPrepared(MergedPeriod period);

        void onContinueLoading(MergedPeriod period);
    }
}
