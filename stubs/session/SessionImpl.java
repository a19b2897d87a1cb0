// Stands in for media3-session's MediaSessionImpl as a send copy returns it.
package session;

public class SessionImpl {
}
