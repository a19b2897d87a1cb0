// Reaches androidx.media's package-private RatingCompat(int, float) constructor for the rating copy
// that reads style and value from a parcel itself.
package android.support.v4.media;

public final class RatingCompatAccess {
    private RatingCompatAccess() {
    }

    public static RatingCompat create(int ratingStyle, float rating) {
        return new RatingCompat(ratingStyle, rating);
    }
}
