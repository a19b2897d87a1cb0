// Stands in for media3-session's connection result: the session commands a and player commands b a
// controller is granted.
package b3;

import androidx.media3.common.Player;
import androidx.media3.session.SessionCommands;

public final class v_2 {
    public final SessionCommands a;
    public final Player.Commands b;

    public v_2(SessionCommands a, Player.Commands b) {
        this.a = a;
        this.b = b;
    }
}
