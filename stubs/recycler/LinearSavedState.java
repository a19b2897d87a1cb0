// Stands in for RecyclerView's LinearLayoutManager.SavedState (its fields are package-private).
package recycler;

public class LinearSavedState {
    public int anchorPosition;
    public int anchorOffset;
    public boolean anchorFromEnd;
}
