// Stands in for androidx.core's private FontsContractCompat TypefaceResult: typeface a or failure
// reason b (0 means success).
package b0;

import android.graphics.Typeface;

public final class h_2 {
    public final Typeface a;
    public final int b;

    public h_2(Typeface typeface, int result) {
        this.a = typeface;
        this.b = result;
    }
}
