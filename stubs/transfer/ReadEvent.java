// Stands in for the Cronet-to-OkHttp upload's read outcome (the Cronet library is not served).
package transfer;

public enum ReadEvent {
    READ_MORE,
    END_OF_BODY
}
