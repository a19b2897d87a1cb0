// Stands in for androidx.core's runnable that hands a retrieved typeface to a font request
// callback (kind 1); the callback gets it when it is one.
package x3;

import android.graphics.Typeface;
import androidx.core.provider.FontsContractCompat;

public final class u_2 implements Runnable {
    public final int kind;
    public final Object callback;
    public final Typeface typeface;

    public u_2(int kind, Object callback, Typeface typeface) {
        this.kind = kind;
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        if (callback instanceof FontsContractCompat.FontRequestCallback) {
            ((FontsContractCompat.FontRequestCallback) callback).onTypefaceRetrieved(typeface);
        }
    }
}
