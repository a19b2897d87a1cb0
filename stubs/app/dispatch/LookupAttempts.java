// Stands in for media3's DrmSession.DrmSessionException: a cause and a playback error code.
package app.dispatch;

public final class LookupAttempts extends Exception {
    public final int errorCode;

    public LookupAttempts(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }
}
