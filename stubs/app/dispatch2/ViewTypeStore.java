// Stands in for RecyclerView's package-private ViewTypeStorage (isolated view types): one counter
// hands out global view types, and each global type records the sub-adapter wrapper that owns it.
package app.dispatch2;

import android.util.SparseArray;
import h3.AdapterWrapper;

public final class ViewTypeStore {
    public int nextViewType;
    public final SparseArray<AdapterWrapper> wrappers = new SparseArray<>();
}
