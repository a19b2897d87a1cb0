// Stands in for media3-session's MediaSessionStub.SessionTask (package-private there): a command
// run against a session for a controller, returning its future.
package app.dispatch2;

public interface FormatSource {
    Object runCommand(PlaybackSession session, BinderToken controller, int sequence);
}
