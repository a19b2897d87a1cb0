// Stands in for androidx.core's IResultReceiver.Stub: the transaction code of send.
package app.parcel;

public final class DispatchStub {
    public static final int transactionCode = 1;

    private DispatchStub() {
    }
}
