// Stands in for androidx.core's runnable that reports a failed font request to its callback.
package a8;

import androidx.core.provider.FontsContractCompat;

public final class i_2 implements Runnable {
    public final Object callback;
    public final int reason;

    public i_2(Object callback, int reason) {
        this.callback = callback;
        this.reason = reason;
    }

    @Override
    public void run() {
        if (callback instanceof FontsContractCompat.FontRequestCallback) {
            ((FontsContractCompat.FontRequestCallback) callback).onTypefaceRequestFailed(reason);
        }
    }
}
