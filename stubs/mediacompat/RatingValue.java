// Stands in for media3-session's legacy RatingCompat (package-private constructor): style and value.
package mediacompat;

public final class RatingValue {
    public final int ratingStyle;
    public final float ratingValue;

    public RatingValue(int ratingStyle, float ratingValue) {
        this.ratingStyle = ratingStyle;
        this.ratingValue = ratingValue;
    }
}
