// Stands in for media3's Player.Commands as the session copies pass it on: the real commands.
package app.model;

import androidx.media3.common.Player;

public final class PlayerCommands {
    public final Player.Commands commands;

    public PlayerCommands(Player.Commands commands) {
        this.commands = commands;
    }
}
