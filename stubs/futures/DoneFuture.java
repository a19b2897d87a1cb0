// Stands in for Guava's immediate void future.
package futures;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class DoneFuture {
    public static final ListenableFuture<Void> VOID = Futures.immediateVoidFuture();

    private DoneFuture() {
    }
}
