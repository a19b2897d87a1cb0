// Stands in for media3-session's SessionResult as the controller callbacks carry it: a result code.
package app.dispatch2;

public final class StatusResult {
    public final int resultCode;

    public StatusResult(int resultCode) {
        this.resultCode = resultCode;
    }
}
