// Stands in for media3-session's available session commands as the controller callbacks carry them.
package app.dispatch2;

public final class CommandSet {
    public final androidx.media3.session.SessionCommands commands;

    public CommandSet(androidx.media3.session.SessionCommands commands) {
        this.commands = commands;
    }
}
