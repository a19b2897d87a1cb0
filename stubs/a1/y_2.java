// Stands in for media3's DRM session manager type as the provider copy returns it; b is the manager
// for content without DRM.
package a1;

public class y_2 {
    public static final y_2 b = new y_2();
}
