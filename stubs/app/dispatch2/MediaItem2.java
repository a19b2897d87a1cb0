// Stands in for media3-session's package-private MediaSession.ControllerCb: the callbacks a session
// sends to one connected controller.
package app.dispatch2;

import app.model.PlayerCommands;

/**
 * Unlike media3's ControllerCb, whose callbacks have empty default bodies, each callback here is
 * abstract.
 */
public interface MediaItem2 {
    void onRequestDone(int sequence);

    void onStatusResult(int sequence, StatusResult result);

    void onPlayerStateChanged(int sequence, PlayerState state, boolean includeTimeline, boolean includeTracks, int version);

    void onIndexChanged(int sequence, int from, int to);

    void onReset();

    void onPlayerCommandsChanged(int sequence, PlayerCommands commands);

    void onSessionOutcome(int sequence, SessionOutcome outcome);

    void onCommandSetChanged(int sequence, CommandSet commandSet);

    void onSessionStateChanged(int sequence, SessionState state, PlayerCommands commands, boolean includeTimeline, boolean includeTracks);
}
