// Stands in for media3-session's package-private MediaSessionImpl as ComponentHolder's controller
// registry copy reads it: the player t, the application handler l, the thread check w and the
// released flag j.
package b3;

import android.os.Handler;
import android.os.Looper;
import androidx.media3.common.Player;

public class m0_2 {
    public final Player t;
    public final Handler l;
    public boolean released;

    public m0_2(Player player, Handler handler) {
        this.t = player;
        this.l = handler;
    }

    public void w() {
        if (Looper.myLooper() != l.getLooper()) {
            throw new IllegalStateException("Player callback method is called from a wrong thread");
        }
    }

    public boolean j() {
        return released;
    }
}
