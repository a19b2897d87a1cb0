// Stands in for a media3 internal analytics event lambda: carries the event time and its kind.
package v3;

public class a_2 {
    public final Object time;
    public final int kind;

    public a_2(Object time, int kind) {
        this.time = time;
        this.kind = kind;
    }
}
