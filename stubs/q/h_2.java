// Stands in for androidx.collection's private DELETED marker of LongSparseArray.
package q;

public final class h_2 {
    public static final Object a = new Object();

    private h_2() {
    }
}
