// Stands in for androidx.core's support ResultReceiver as read from a parcel (package-private
// constructor there): the receiver results are sent to.
package app.parcel;

public final class ResultReceiverParcel {
    public Dispatch receiver;
}
