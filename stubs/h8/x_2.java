// Stands in for okhttp's internal Http2Stream as TimeoutTask's stream-timeout copy reads it: the
// stream id, its connection, and closeLater (d), which reports whether the stream was open.
package h8;

public class x_2 {
    public final int c;
    public final s_2 d;
    private int errorCode = -1;

    public x_2(int id, s_2 connection) {
        this.c = id;
        this.d = connection;
    }

    /** Marks the stream closed with the error code; false if it was already closed. */
    public synchronized boolean d(int code) {
        if (errorCode != -1) return false;
        errorCode = code;
        return true;
    }
}
