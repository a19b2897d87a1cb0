// Stands in for androidx.core's IResultReceiver (the support ResultReceiver's binder interface).
package app.parcel;

import android.os.IInterface;

public interface Dispatch extends IInterface {
    String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
}
