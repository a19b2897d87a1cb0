// Stands in for media3's internal holder of a bandwidth meter: a is the meter.
package m1;

public class h_2 {
    public i_2 a;
}
