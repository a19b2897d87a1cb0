// Stands in for RecyclerView's package-private StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem:
// k is its adapter position.
package h3;

public final class s1_2 {
    public int k;
}
