// Stands in for the bitmap request as the scaling copy reads it: its size policy.
package imageload;

public class ImageRequest {
    public final Object sizePolicy;

    public ImageRequest(Object sizePolicy) {
        this.sizePolicy = sizePolicy;
    }
}
