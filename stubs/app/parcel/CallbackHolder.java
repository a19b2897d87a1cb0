// Stands in for androidx.core's IResultReceiver.Stub.Proxy: the remote binder results go to.
package app.parcel;

import android.os.IBinder;

public final class CallbackHolder implements Dispatch {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
