// Stands in for media3-session's package-private ConnectedControllersManager.ConnectedControllerRecord:
// key a, sequencer b, queued commands c, session commands d, player commands e, the flushing flag
// f and the commands granted by queued listeners g; the dispatch copies read b as sequenceQueue.
package b3;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.session.SessionCommands;
import java.util.ArrayDeque;
import java.util.Deque;

public final class j_2 {
    public final Object a;
    public final v2_2 b;
    public final Deque<Object> c = new ArrayDeque<>();
    public SessionCommands d;
    public Player.Commands e;
    public boolean f;
    public Player.Commands g = Player.Commands.EMPTY;
    public Timeline h;
    public Tracks i;

    /** The sequencer under the name the dispatch copies read. */
    public v2_2 getSequenceQueue() {
        return b;
    }

    public j_2(Object key, v2_2 sequencer, SessionCommands commands, Player.Commands playerCommands, Timeline timeline, Tracks tracks) {
        this.a = key;
        this.b = sequencer;
        this.d = commands;
        this.e = playerCommands;
        this.h = timeline;
        this.i = tracks;
    }
}
