// Stands in for the Kotlin standard library's internal "not yet set" sentinel object.
package x0;

public final class b_2 {
    public static final Object f = new Object();

    private b_2() {
    }
}
