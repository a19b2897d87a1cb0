// Stands in for media3's DefaultLoadErrorHandlingPolicy as the DRM provider copy builds it: the
// minimum loadable retry count.
package f3;

public final class j_2 {
    public final int minimumLoadableRetryCount;

    public j_2(int minimumLoadableRetryCount) {
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
    }
}
