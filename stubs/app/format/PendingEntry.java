// Stands in for a pending entry of the future-merging copy: target is its future, or null.
package app.format;

import com.google.common.util.concurrent.ListenableFuture;

public final class PendingEntry {
    public final ListenableFuture<?> target;

    public PendingEntry(ListenableFuture<?> target) {
        this.target = target;
    }
}
