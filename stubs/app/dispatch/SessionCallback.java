// Stands in for media3-session's session callback type that the command wrapper copy passes on.
package app.dispatch;

public interface SessionCallback {
}
