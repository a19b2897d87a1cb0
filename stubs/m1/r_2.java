// Stands in for media3's ParsingLoadable.Parser as the playlist copies use it: n parses the data
// read from a URI into a filterable manifest.
package m1;

import android.net.Uri;
import java.io.IOException;

public interface r_2 {
    g1.b_2 n(Uri uri, t0.k_2 input) throws IOException;
}
