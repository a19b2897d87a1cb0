// Stands in for a shortened library builder/dispatcher with four untyped slots: the JsonPath
// configuration builder copy sets m (options) and n (listeners), the back-dispatch copy keeps its
// callbacks in k, l, m and n.
package a8;

public final class n_2 {
    public Object k;
    public Object l;
    public Object m;
    public Object n;
}
