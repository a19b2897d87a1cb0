// Stands in for the shortened holder of the event level the event-recording logger copy records.
package a8;

public final class z_2 {
    public static final b9.b_2 e = new b9.b_2("INFO");
}
