// Stands in for media3's FilterableManifest: a copies the manifest keeping only the given streams.
package g1;

import java.util.List;

public interface b_2 {
    Object a(List<?> streamKeys);
}
