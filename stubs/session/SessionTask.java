// Stands in for media3-session's MediaSessionStub.SessionTask: a task run for a controller with its
// sequence number.
package session;

public interface SessionTask {
    Object handle(SessionHost host, Controller controller, int sequence);
}
