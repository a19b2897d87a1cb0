// Stands in for RecyclerView's StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem (package-private).
package recycler;

public class SpanItem {
    public int position;
    public int gapDir;
    public boolean hasUnwantedGap;
    public int[] gapPerSpan;
}
