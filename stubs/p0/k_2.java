// Stands in for a media3 internal position snapshot as PositionTracker builds it: it keeps the
// tracker it was taken from.
package p0;

public final class k_2 {
    public final Object source;

    public k_2(Object source) {
        this.source = source;
    }
}
