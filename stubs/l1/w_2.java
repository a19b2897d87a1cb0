// Stands in for media3's internal track selector invalidation listener: c is told of a change.
package l1;

public interface w_2 {
    void c(Object renderer);
}
