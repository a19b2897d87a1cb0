// Stands in for androidx.activity's back-event callback base as the back-dispatch copy extends it:
// b is told when the callback's enabled state changes.
package d3;

public abstract class d_2 {
    public abstract void b(boolean enabled);
}
