// Stands in for media3-session's MediaSessionStub result sending: the outcome of a controller's
// request goes back to that controller.
package session;

public final class SessionStub {
    private SessionStub() {
    }

    public static void sendOutcome(SessionHost host, Controller controller, int sequence, SessionOutcome outcome) {
        if (!host.isReleased()) {
            host.getCallbackTarget();
        }
    }
}
