// Stands in for slf4j's substitute logging event as the shortened event-recording logger copy fills
// it: level a and arguments b.
package a9;

public final class a_2 {
    public b9.b_2 a;
    public Object[] b;
}
