// Stands in for media3's MediaMetadata as the queue copy reads it.
package app.model;

import android.net.Uri;
import android.os.Bundle;

import java.util.AbstractCollection;
import java.util.ArrayList;

/**
 * Fields are writable here, unlike media3's MediaMetadata, whose fields are final.
 */
public class MediaMetadataInfo {
    public Bundle extras;
    public CharSequence title;
    public CharSequence description;
    public CharSequence subtitle;
    public CharSequence displayTitle;
    public CharSequence artist;
    public CharSequence writer;
    public CharSequence composer;
    public CharSequence albumTitle;
    public CharSequence albumArtist;
    public AbstractCollection<String> browserActionIds = new ArrayList<>();
    public Integer mediaType;
    public Integer folderType;
    public Uri artworkUri;
}
