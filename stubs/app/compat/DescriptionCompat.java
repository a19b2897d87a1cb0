// Stands in for androidx.media's MediaDescriptionCompat constructor (private there); builds the
// real description through its public builder.
package app.compat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;

public final class DescriptionCompat {
    public final MediaDescriptionCompat description;

    public DescriptionCompat(String mediaId, CharSequence title, CharSequence subtitle, CharSequence description,
            Bitmap icon, Uri iconUri, Bundle extras, Uri mediaUri) {
        this.description = new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId).setTitle(title).setSubtitle(subtitle).setDescription(description)
                .setIconBitmap(icon).setIconUri(iconUri).setExtras(extras).setMediaUri(mediaUri)
                .build();
    }
}
