// Stands in for RecyclerView's package-private NestedAdapterWrapper: one sub-adapter of
// BrowseAdapter's concatenating kind, its cached item count, its stable id lookup and its
// view type lookup (first: local to global, second: global to local, third: owner, fourth: store).
package h3;

import android.util.SparseIntArray;
import androidx.recyclerview.widget.RecyclerView;
import app.dispatch2.ViewTypeStore;

public final class AdapterWrapper {
    public interface Callback {
        void onChanged(AdapterWrapper wrapper);
        void onItemRangeChanged(AdapterWrapper wrapper, int position, int count, Object payload);
        void onItemRangeInserted(AdapterWrapper wrapper, int position, int count);
        void onItemRangeRemoved(AdapterWrapper wrapper, int position, int count);
        void onItemRangeMoved(AdapterWrapper wrapper, int from, int to);
        void onStateRestorationPolicyChanged();
    }

    public final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    public final StableIdStorage.Lookup stableIdLookup;
    public final ViewTypeLookup viewTypeLookup;
    public int itemCount;

    @SuppressWarnings("unchecked")
    public AdapterWrapper(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, Callback callback,
            ViewTypeStore viewTypeStore, StableIdStorage.Lookup stableIdLookup) {
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
        this.stableIdLookup = stableIdLookup;
        this.viewTypeLookup = new ViewTypeLookup(this, viewTypeStore);
        this.itemCount = adapter.getItemCount();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() {
                itemCount = AdapterWrapper.this.adapter.getItemCount();
                callback.onChanged(AdapterWrapper.this);
            }
            @Override public void onItemRangeChanged(int position, int count) {
                callback.onItemRangeChanged(AdapterWrapper.this, position, count, null);
            }
            @Override public void onItemRangeChanged(int position, int count, Object payload) {
                callback.onItemRangeChanged(AdapterWrapper.this, position, count, payload);
            }
            // The real wrapper also calls onStateRestorationPolicyChanged here when the count
            // becomes positive and the adapter's policy is PREVENT_WHEN_EMPTY; this stub does not.
            @Override public void onItemRangeInserted(int position, int count) {
                itemCount += count;
                callback.onItemRangeInserted(AdapterWrapper.this, position, count);
            }
            // The real wrapper likewise rechecks the policy here once the count drops below one;
            // this stub does not.
            @Override public void onItemRangeRemoved(int position, int count) {
                itemCount -= count;
                callback.onItemRangeRemoved(AdapterWrapper.this, position, count);
            }
            // count is ignored here, whereas RecyclerView's wrapper rejects moves of more than one
            // item.
            @Override public void onItemRangeMoved(int from, int to, int count) {
                callback.onItemRangeMoved(AdapterWrapper.this, from, to);
            }
            @Override public void onStateRestorationPolicyChanged() {
                callback.onStateRestorationPolicyChanged();
            }
        });
    }

    public static final class ViewTypeLookup {
        public final SparseIntArray first = new SparseIntArray(1);
        public final SparseIntArray second = new SparseIntArray(1);
        public final AdapterWrapper third;
        public final ViewTypeStore fourth;

        ViewTypeLookup(AdapterWrapper owner, ViewTypeStore store) {
            third = owner;
            fourth = store;
        }
    }
}
