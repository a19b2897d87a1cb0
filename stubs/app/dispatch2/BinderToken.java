// Stands in for media3-session's ControllerInfo as the session copies pass it: the controller a
// command comes from.
package app.dispatch2;

public class BinderToken {
}
