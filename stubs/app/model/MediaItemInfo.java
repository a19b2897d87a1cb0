// Stands in for media3's MediaItem as the queue copy reads it: id, metadata and request URI.
package app.model;

import android.net.Uri;

public class MediaItemInfo {
    public String id = "";
    public MediaMetadataInfo metadata = new MediaMetadataInfo();
    public Request request = new Request();

    public static class Request {
        public Uri uri;
    }
}
