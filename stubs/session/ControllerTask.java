// Stands in for media3-session's controller task run against the session's callback target.
package session;

public interface ControllerTask {
    void dispatch(SessionCallbackTarget callbackTarget, Controller controller);
}
