// Stands in for media3's default loudness parameter updater, which keeps the parameters as given.
package e1;

import android.os.Bundle;

public final class i_2 {
    public static final i_2 k = new i_2();

    public Bundle a(Bundle parameters) {
        return parameters;
    }
}
