// Stands in for a shortened RecyclerView holder whose l holds the function PathParser applies.
package h3;

public final class n1_2 {
    public Object l;
}
