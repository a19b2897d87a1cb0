// Stands in for media3-session's pending custom-command future as the legacy copy reads it.
package app.session;

public class CommandHolder {
    public Object result;
}
