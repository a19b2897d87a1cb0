// Stands in for the Cronet-to-OkHttp callback futures (the Cronet library is not served): the
// response info and the body source, each set when Cronet reports it.
package app.cronet;

import com.google.common.util.concurrent.SettableFuture;

public final class CallbackFutures {
    public final SettableFuture<Object> responseInfoFuture = SettableFuture.create();
    public final SettableFuture<Object> bodySourceFuture = SettableFuture.create();
}
