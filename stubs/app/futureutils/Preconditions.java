// Stands in for Guava's Futures.allAsList as the future-merging copy calls it: one future for every
// entry's future.
package app.futureutils;

import app.format.PendingEntry;
import app.futures.FutureTask2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.List;

public final class Preconditions {
    private Preconditions() {
    }

    public static FutureTask2 allOf(List<PendingEntry> entries) {
        List<ListenableFuture<?>> futures = new ArrayList<>();
        for (PendingEntry entry : entries) {
            futures.add(entry.target);
        }
        FutureTask2 all = new FutureTask2();
        all.follow(Futures.allAsList(futures));
        return all;
    }
}
