// Stands in for media3-session's legacy MediaMetadataCompat (package-private parcel constructor):
// the metadata bundle.
package mediacompat;

import android.os.Parcel;

import android.os.Bundle;

public final class MetadataCompat {
    public final Bundle bundle;

    public MetadataCompat(Parcel source) {
        bundle = source.readBundle(MetadataCompat.class.getClassLoader());
    }
}
