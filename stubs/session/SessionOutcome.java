// Stands in for media3-session's SessionResult: a result code.
package session;

public final class SessionOutcome {
    public final int resultCode;

    public SessionOutcome(int resultCode) {
        this.resultCode = resultCode;
    }
}
