// Stands in for media3-session's PlayerInfo as the session copies pass it: the player commands it
// was built for.
package app.dispatch2;

public final class PlayerState {
    public final Object commands;

    public PlayerState(Object commands) {
        this.commands = commands;
    }
}
