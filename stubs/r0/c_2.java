// Stands in for media3's BitmapLoader as the shortened copy uses it: r loads the artwork of a
// metadata, y decodes bitmap data.
package r0;

import androidx.media3.common.MediaMetadata;
import com.google.common.util.concurrent.ListenableFuture;

public interface c_2 {
    ListenableFuture<?> r(MediaMetadata metadata);

    ListenableFuture<?> y(byte[] data);
}
