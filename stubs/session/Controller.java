// Stands in for media3-session's ControllerInfo as the session copies pass it.
package session;

public class Controller {
}
