// Stands in for a media3 internal counter: run lowers m by one.
package p1;

public class t_2 {
    public int m;
}
