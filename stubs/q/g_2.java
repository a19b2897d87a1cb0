// Stands in for androidx.collection's LongSparseArray as the RecyclerView copy reads it: values m,
// the garbage flag k, the size f() and the value at an index g(i).
package q;

public final class g_2 {
    public long[] keys = new long[10];
    public Object[] m = new Object[10];
    public boolean k;
    public int size;

    public int f() {
        return size;
    }

    public Object g(int index) {
        return m[index];
    }

    public void put(long key, Object value) {
        if (size == keys.length) {
            keys = java.util.Arrays.copyOf(keys, size * 2);
            m = java.util.Arrays.copyOf(m, size * 2);
        }
        keys[size] = key;
        m[size] = value;
        size++;
    }
}
