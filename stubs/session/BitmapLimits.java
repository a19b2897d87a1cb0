// Stands in for media3-session's bitmap size limit: the longest side a bitmap may have.
package session;

public final class BitmapLimits {
    public final int maxSize;

    public BitmapLimits(int maxSize) {
        this.maxSize = maxSize;
    }
}
