// Stands in for androidx.media's MediaMetadataCompat.PREFERRED_DESCRIPTION_ORDER (private there):
// the metadata keys a description's three lines are taken from, in order.
package app.compat;

public final class MetadataCompat {
    public static final String[] preferredDescriptionOrder = {
        "android.media.metadata.TITLE",
        "android.media.metadata.ARTIST",
        "android.media.metadata.ALBUM",
        "android.media.metadata.ALBUM_ARTIST",
        "android.media.metadata.WRITER",
        "android.media.metadata.AUTHOR",
        "android.media.metadata.COMPOSER",
    };

    private MetadataCompat() {
    }
}
