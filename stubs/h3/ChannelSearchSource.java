// Stands in for RecyclerView's package-private ConcatAdapterController, which BrowseAdapter's
// concatenating kind copies: the wrapper list, the view type and stable id stores, the attached
// views, the holder-to-wrapper record and the position lookup; sub-adapter changes are forwarded
// to the concatenating adapter at their global positions.
package h3;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import app.dispatch2.ViewTypeStore;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public final class ChannelSearchSource implements AdapterWrapper.Callback {
    public final RecyclerView.Adapter<?> concatAdapter;
    /** 1 = no stable ids, 2 = isolated stable ids, 3 = shared stable ids. */
    public final int stableIdMode;
    public final List<AdapterWrapper> wrappers = new ArrayList<>();
    /**
     * This stub always uses one store, whereas RecyclerView picks isolated or shared view-type
     * storage from config.isolateViewTypes.
     */
    public final ViewTypeStore viewTypeStorage = new ViewTypeStore();
    public final StableIdStorage stableIdStorage;
    public final List<WeakReference<RecyclerView>> attachedRecyclerViews = new ArrayList<>();
    public final IdentityHashMap<RecyclerView.ViewHolder, AdapterWrapper> binderLookup = new IdentityHashMap<>();
    public WrapperAndLocalPosition reusableHolder = new WrapperAndLocalPosition();

    public ChannelSearchSource(RecyclerView.Adapter<?> concatAdapter, ConcatAdapter.Config config) {
        this.concatAdapter = concatAdapter;
        switch (config.stableIdMode) {
            case NO_STABLE_IDS: stableIdMode = 1; break;
            case ISOLATED_STABLE_IDS: stableIdMode = 2; break;
            default: stableIdMode = 3;
        }
        stableIdStorage = new StableIdStorage(stableIdMode);
    }

    public int countItemsBefore(AdapterWrapper wrapper) {
        int count = 0;
        for (AdapterWrapper item : wrappers) {
            if (item == wrapper) break;
            count += item.itemCount;
        }
        return count;
    }

    public WrapperAndLocalPosition findWrapperAndLocalPosition(int globalPosition) {
        WrapperAndLocalPosition result;
        if (reusableHolder.inUse) {
            result = new WrapperAndLocalPosition();
        } else {
            reusableHolder.inUse = true;
            result = reusableHolder;
        }
        int local = globalPosition;
        for (AdapterWrapper wrapper : wrappers) {
            if (wrapper.itemCount > local) {
                result.wrapper = wrapper;
                result.localPosition = local;
                return result;
            }
            local -= wrapper.itemCount;
        }
        throw new IllegalArgumentException("Cannot find wrapper for " + globalPosition);
    }

    public AdapterWrapper getWrapper(RecyclerView.ViewHolder holder) {
        AdapterWrapper wrapper = binderLookup.get(holder);
        if (wrapper == null) {
            throw new IllegalStateException("Cannot find wrapper for " + holder + ", seems like it is not bound by this adapter: " + this);
        }
        return wrapper;
    }

    /** The strictest policy of the sub-adapters becomes the concatenating adapter's policy. */
    public void calculateAndUpdateStateRestorationPolicy() {
        RecyclerView.Adapter.StateRestorationPolicy policy = RecyclerView.Adapter.StateRestorationPolicy.ALLOW;
        for (AdapterWrapper wrapper : wrappers) {
            RecyclerView.Adapter.StateRestorationPolicy own = wrapper.adapter.getStateRestorationPolicy();
            if (own == RecyclerView.Adapter.StateRestorationPolicy.PREVENT
                    || (own == RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY && wrapper.itemCount == 0)) {
                policy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT;
                break;
            }
        }
        // RecyclerView's controller goes through ConcatAdapter's internal setter instead, since
        // ConcatAdapter's public setStateRestorationPolicy throws UnsupportedOperationException.
        if (policy != concatAdapter.getStateRestorationPolicy()) concatAdapter.setStateRestorationPolicy(policy);
    }

    @Override
    public void onChanged(AdapterWrapper wrapper) {
        concatAdapter.notifyDataSetChanged();
        calculateAndUpdateStateRestorationPolicy();
    }

    @Override
    public void onItemRangeChanged(AdapterWrapper wrapper, int position, int count, Object payload) {
        concatAdapter.notifyItemRangeChanged(countItemsBefore(wrapper) + position, count, payload);
    }

    @Override
    public void onItemRangeInserted(AdapterWrapper wrapper, int position, int count) {
        concatAdapter.notifyItemRangeInserted(countItemsBefore(wrapper) + position, count);
    }

    @Override
    public void onItemRangeRemoved(AdapterWrapper wrapper, int position, int count) {
        concatAdapter.notifyItemRangeRemoved(countItemsBefore(wrapper) + position, count);
    }

    @Override
    public void onItemRangeMoved(AdapterWrapper wrapper, int from, int to) {
        int offset = countItemsBefore(wrapper);
        concatAdapter.notifyItemMoved(offset + from, offset + to);
    }

    @Override
    public void onStateRestorationPolicyChanged() {
        calculateAndUpdateStateRestorationPolicy();
    }

    public static final class WrapperAndLocalPosition {
        public AdapterWrapper wrapper;
        public int localPosition;
        public boolean inUse;
    }
}
