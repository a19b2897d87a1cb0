// Stands in for media3's internal spatializer state (DefaultTrackSelector): k is whether the
// spatializer listener is registered.
package app.dispatch;

public class i0_2 {
    public boolean k;
}
