// Stands in for media3-session's LibraryResult as the controller callbacks carry it: a result code.
package app.dispatch2;

public final class SessionOutcome {
    public final int resultCode;

    public SessionOutcome(int resultCode) {
        this.resultCode = resultCode;
    }
}
