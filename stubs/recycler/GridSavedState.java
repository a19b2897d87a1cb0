// Stands in for RecyclerView's StaggeredGridLayoutManager.SavedState (its fields are package-private).
package recycler;

import java.util.List;

/**
 * Not Parcelable, unlike RecyclerView's own SavedState.
 */
public class GridSavedState {
    public int anchorPosition;
    public int visibleAnchorPosition;
    public int spanOffsetsSize;
    public int[] spanOffsets;
    public int spanLookupSize;
    public int[] spanLookup;
    public boolean reverseLayout;
    public boolean anchorFromEnd;
    public boolean lastLayoutRtl;
    public List<?> fullSpanItems;
}
