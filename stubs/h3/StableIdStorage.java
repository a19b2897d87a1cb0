// Stands in for RecyclerView's package-private StableIdStorage: mode 1 gives no ids, mode 2 gives
// each sub-adapter's local ids fresh global ones, mode 3 shares the local ids as they are.
package h3;

import android.util.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

public final class StableIdStorage {
    private final int mode;
    private long nextId;

    public StableIdStorage(int mode) {
        this.mode = mode;
    }

    public Lookup createStableIdLookup() {
        return new Lookup();
    }

    public final class Lookup {
        private final LongSparseArray<Long> ids = new LongSparseArray<>();

        public long localToGlobal(long localId) {
            if (mode == 1) return RecyclerView.NO_ID;
            if (mode == 3) return localId;
            Long id = ids.get(localId);
            if (id == null) {
                id = nextId++;
                ids.put(localId, id);
            }
            return id;
        }
    }
}
